package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.mobiledialerplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectionActivityTest {

    private CountrySelectionActivity start() {
        // an Intent like the one SignupActivity starts it with: no extras
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountrySelectionActivity.class);
        return Robolectric.buildActivity(CountrySelectionActivity.class, intent).setup().get();
    }

    private void assertPicked(CountrySelectionActivity activity, String code) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(code, shadow.getResultIntent().getStringExtra("CountryCode"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingARowReturnsItsDialingCode() {
        CountrySelectionActivity activity = start();
        ListView list = activity.findViewById(R.id.country_list);
        shadowOf(list).performItemClick(CountryList.countries.indexOf(CountryList.countryByName.get("de")));
        assertPicked(activity, "49");
    }

    @Test
    public void pickingARowOfTheSearchResultReturnsItsDialingCode() {
        CountrySelectionActivity activity = start();
        ((EditText) activity.findViewById(R.id.country_search_edittext)).setText("ger");
        ListView list = activity.findViewById(R.id.country_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertPicked(activity, "49");
    }
}
