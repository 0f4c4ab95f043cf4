package com.elvalio.itelmobiledialer.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.CountryList;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** The rate screens from the More page, against the stand-in switch's rate table. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class RatesTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** Taps a country of the rate list and returns the rate the details screen shows for it. */
    private String rateOf(RateShowActivity rates, String country) {
        ListView list = rates.findViewById(R.id.lv);
        int position = CountryList.countries.indexOf(CountryList.countryByName.get(country));
        list.getAdapter().getView(position, null, list).findViewById(R.id.countryInfoHolder).performClick();
        RateDetailsActivity details = host.started(RateDetailsActivity.class);
        ListView rows = details.findViewById(R.id.rateList);
        assertTrue(host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.rateText)).getText().toString();
    }

    @Test
    public void countryWithRatesShowsThemAndOneWithoutIsNotAvailable() throws Exception {
        host = new AppHost("1234", "8801711000001", "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn("8801711000001")));
        ((TabHost) host.root.get().findViewById(android.R.id.tabhost)).setCurrentTab(4);
        host.currentTab().findViewById(R.id.button_rates).performClick();
        RateShowActivity rates = host.started(RateShowActivity.class);
        assertEquals("0.50", rateOf(rates, "bd"));
        assertEquals("Rate Not Available", rateOf(rates, "de"));
    }
}
