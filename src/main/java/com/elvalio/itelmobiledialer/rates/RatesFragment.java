/*
 * Shows the shared CountryList.countries in a ListView beside a 26-letter strip that jumps the
 * list to the first country with the touched initial. onCreateView sets up the adapter and records
 * in letterPositions the first list position for each uppercased initial. It then installs the
 * strip and, 200 ms later, SectionTouchSetupTask measures the strip and attaches a
 * SectionTouchListener. That listener calls handleSectionTouch, which turns a touch's Y coordinate
 * into a letter and scrolls the list. getInstance hands out one shared fragment, and
 * currentSectionIndex is static, so the last letter jumped to survives new views.
 */
package com.elvalio.itelmobiledialer.rates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fentavik.Fentavik;
import com.elvalio.itelmobiledialer.util.Country;
import com.elvalio.itelmobiledialer.util.CountryList;
import com.elvalio.itelmobiledialer.util.ExpandCollapseUtil;
import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RatesFragment extends Fragment {


    /**
     * The one fragment returned by getInstance; created on the first call and reused after that.
     */
    private static RatesFragment instance = null;
    ListView countryList;
    Fentavik sectionIndex;
    /**
     * Index of the last letter jumped to, starting at 0 ("A"): a first touch on "A" matches it and
     * does not scroll until the finger reaches another letter.
     */
    private static int currentSectionIndex = 0;
    /**
     * Maps an uppercase initial to the first list position with that initial; it is a field that
     * is not cleared, so entries from an earlier onCreateView stay.
     */
    HashMap letterPositions = new HashMap();

    public static Fragment getInstance() {
        if (instance == null) {
            instance = new RatesFragment();
        }
        return instance;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = layoutInflater.inflate(R.layout.rate_list_activity_layout, container, false);

        view.findViewById(R.id.ImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getString(R.string.rates));

        countryList = (ListView) view.findViewById(R.id.lv);
        final CountryRateAdapter adapter = new CountryRateAdapter(getActivity(),
                CountryList.countries);
        countryList.setAdapter(adapter);

        // Build the letter positions map
        for (int i = 0; i < CountryList.countries.size(); i++) {
            // charAt(0) requires every country name to be non-empty.
            String letter = String.valueOf(CountryList.countries.get(i).name.charAt(0)).toUpperCase();
            // First occurrence wins: if positions 3 and 4 both start with "B", "B" maps to 3, so
            // jumps land on group starts only when the list is sorted by name.
            if (!letterPositions.containsKey(letter)) {
                letterPositions.put(letter, i);
            }
        }

        // Setup the alphabet section index
        sectionIndex = (Fentavik) view.findViewById(R.id.alphSectionIndex);
        // Exactly 26 letters, matching the count < 26 bound in handleSectionTouch.
        String[] alphabet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
                "Y", "Z"};
        sectionIndex.setLetters(alphabet);

        // Setup listeners for Fentavik
        sectionIndex.setListener(new RateSectionListener(this));
        // Deferred by 200 ms so the strip can be laid out first; SectionTouchSetupTask divides its
        // measured height by the letter count, and that height is 0 before measurement.
        sectionIndex.postDelayed(new SectionTouchSetupTask(this, alphabet), 200);
        return view;
    }


    public RatesFragment() {
        new ArrayList<>();
        new HashMap<>();
    }

    public final class CountryRateAdapter extends ArrayAdapter<Country> {
        /**
         * Position of the expanded row, -1 for none; getView compares every bound position against
         * it.
         */
        int selectedPosition = -1;
        final RatesFragment fragment = RatesFragment.this;
        LayoutInflater inflater;

        CountryRateAdapter(FragmentActivity context, ArrayList<Country> txtData) {
            super(context, 0, txtData);

            inflater = context.getLayoutInflater();
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            // A new row is inflated once and its views are cached in a RowHolder tag; recycled
            // rows reuse that holder instead of calling findViewById again.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.rate_list_single_item, parent, false);
                holder = new RowHolder();
                holder.countryInfoHolder = convertView.findViewById(R.id.countryInfoHolder);
                holder.rateHolder = (LinearLayout) convertView.findViewById(R.id.rateHolder);
                holder.countryName = (TextView) convertView.findViewById(R.id.tvCountryName);
                TextView phoneCallRate = (TextView) convertView.findViewById(R.id.tvPhoneCallRate);
                TextView mobileCallRate = (TextView) convertView
                        .findViewById(R.id.tvMobileCallRate);
                holder.expandIcon = (ImageView) convertView
                        .findViewById(R.id.ivExpandCollapseIcon);
                holder.countryCode = (TextView) convertView.findViewById(R.id.tvCountryCode);

                convertView.setTag(holder);

            } else {
                holder = (RowHolder) convertView.getTag();
            }

            new ArrayList<>();
            Country country = getItem(position);

            holder.countryName.setText(country.name);
            holder.countryCode.setText(country.dialingCode);
            // Reset on every bind so a recycled row starts hidden before the expand or collapse
            // decision below.
            holder.rateHolder.setVisibility(View.GONE);

            // A fresh listener per bind ties the click to this position's country, not to the
            // country the recycled view showed before.
            holder.countryInfoHolder.setOnClickListener(new CountryClickListener(this, country));

            // Only the selected row expands and shows the right arrow; every other row collapses
            // and shows the down arrow.
            if (selectedPosition != -1 && selectedPosition == position) {
                ExpandCollapseUtil.expand(holder.rateHolder);
                holder.expandIcon.setImageResource(R.drawable.ic_right_arrow);
            } else {
                holder.expandIcon.setImageResource(R.drawable.ic_down_arrow);
                ExpandCollapseUtil.collapse(holder.rateHolder);

            }

            return convertView;
        }

        private final class RowHolder {
            View countryInfoHolder;
            TextView countryName;
            LinearLayout rateHolder;
            ImageView expandIcon;
            TextView countryCode;
        }
    }

    /**
     * Falls back to position 0, the top, when no country starts with the letter; for example, a
     * letter with no countries scrolls to the top.
     */
    public static void scrollToLetter(RatesFragment fragment, String letter) {
        fragment.countryList.setSelection(fragment.letterPositions.containsKey(letter) ? (Integer) fragment.letterPositions.get(letter) : 0);
    }

    /**
     * Integer-truncates Y over the per-letter height: with sectionHeight 20, Y 45 gives 2 ("C"), Y
     * -5 gives 0 ("A") because the cast truncates toward zero, and Y 530 gives 26, which is
     * ignored.
     */
    public static void handleSectionTouch(RatesFragment fragment, int sectionHeight, String[] sections, MotionEvent event) {
        int count = (int) (event.getY() / sectionHeight);
        if (count < 26 && count >= 0) {
            // Acts only when the finger crosses into a different letter, so repeated move events
            // over one letter do not reselect the list.
            if (count != currentSectionIndex) {
                String nextLetter = sections[count];
                // Updates the strip's own position first, then moves the list to the letter's
                // first country or to the top.
                fragment.sectionIndex.scrollToLetter(nextLetter);
                currentSectionIndex = count;
                fragment.countryList.setSelection(fragment.letterPositions.containsKey(nextLetter) ? (Integer) fragment.letterPositions.get(nextLetter) : 0);
            }
        }
    }
}
