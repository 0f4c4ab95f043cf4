package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.mobiledialerplus.R;

/**
 * Views of one rate_details_list_single_item row, in the shape of a generated view binding.
 */
public final class RateDetailsListSingleItemBinding {
    public final View root;
    public final TextView rateText;
    public final TextView countryNameText;

    private RateDetailsListSingleItemBinding(View root) {
        this.root = root;
        rateText = (TextView) root.findViewById(R.id.rateText);
        countryNameText = (TextView) root.findViewById(R.id.countryNameText);
    }

    public static RateDetailsListSingleItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new RateDetailsListSingleItemBinding(inflater.inflate(R.layout.rate_details_list_single_item, parent, attachToParent));
    }
}
