package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.elvalio.mobiledialerplus.R;

/**
 * Views of activity_rate_details, in the shape of a generated view binding.
 */
public final class ActivityRateDetailsBinding {
    public final View root;
    public final ListView rateList;

    private ActivityRateDetailsBinding(View root) {
        this.root = root;
        rateList = (ListView) root.findViewById(R.id.rateList);
    }

    public static ActivityRateDetailsBinding inflate(LayoutInflater inflater) {
        return new ActivityRateDetailsBinding(inflater.inflate(R.layout.activity_rate_details, null, false));
    }
}
