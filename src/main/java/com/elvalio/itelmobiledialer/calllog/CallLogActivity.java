/*
 * Hosts a two-page call log: a ViewPager whose page 0 is the all-calls fragment and page 1 the
 * missed-calls fragment, in the order they are added to the adapter list. Swiping is disabled by a
 * touch listener that consumes every touch, so pages change only through the tab labels, which
 * color the active tab orange and the other gray before calling setCurrentItem. The delete button
 * toggles selection mode on the fragment of the current page, and PageChangeListener makes the
 * newly selected page's fragment leave selection mode. Each resume clears the missed-call
 * notification.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.calllog.CallLogFragment;
import app.calllog.FragmentListPagerAdapter;
import calllogs.MissedCallLogFragment;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;

public class CallLogActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Kept as fields so the delete handler and PageChangeListener can reach each fragment by its
     * page index.
     */
    CallLogFragment allCallsFragment = null;
    MissedCallLogFragment missedCallsFragment = null;
    ArrayList<Fragment> fragments = new ArrayList();
    private ViewPager viewPager;
    private TextView allTab, missedTab;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.calllog_activity_layout);
        findViewById(R.id.ImageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        final TextView textViews = (TextView) findViewById(R.id.all_tab);
        allTab = textViews;
        // The all-calls tab starts highlighted because the pager opens on page 0.
        textViews.setTextColor(getResources().getColor(R.color.orange));
        this.allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                allTab.setTextColor(getResources().getColor(R.color.orange));
                missedTab.setTextColor(getResources().getColor(R.color.gray));
                viewPager.setCurrentItem(0);
            }
        });
        final TextView textView = (TextView) findViewById(R.id.missed_call_tab);
        missedTab = textView;
        textView.setTextColor(getResources().getColor(R.color.gray));
        this.missedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                allTab.setTextColor(getResources().getColor(R.color.gray));
                missedTab.setTextColor(getResources().getColor(R.color.orange));
                viewPager.setCurrentItem(1);
            }
        });
        final TextView textView2 = (TextView) findViewById(R.id.access_number_tab);

        final Button deleteButton = (Button) findViewById(R.id.delete_call_log);
        deleteButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        allCallsFragment = new CallLogFragment();
        // List order fixes the page indices, all calls at 0 and missed calls at 1, and both
        // onClick and PageChangeListener rely on this mapping.
        fragments.add(allCallsFragment);
        missedCallsFragment = new MissedCallLogFragment();
        fragments.add(missedCallsFragment);
        FragmentListPagerAdapter fragmentListPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentListPagerAdapter);
        viewPager.setCurrentItem(0);
        // Consuming touches stops swipe paging, while setCurrentItem still changes the page and
        // fires onPageSelected when the item changes.
        viewPager.setOnTouchListener(new ConsumeTouchListener());
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.delete_call_log) {
            ViewPager pager;
            switch (id) {
                case R.id.access_number_tab:
                    pager = viewPager;
                    id = 2;
                    break;
                case R.id.all_tab:
                    pager = viewPager;
                    id = 0;
                    break;
                case R.id.missed_call_tab:
                    pager = viewPager;
                    id = 1;
                    break;
                default:
                    return;
            }
            pager.setCurrentItem(id);
            return;
        }
        // Delete click: the action is applied to whichever page is showing, index 0 for all calls
        // and 1 for missed calls.
        id = viewPager.getCurrentItem();
        if (id == 0) {
            CallLogFragment callLogFragment = allCallsFragment;
            if (callLogFragment != null) {
                callLogFragment.toggleSelectionMode();
                return;
            }
        } else if (id != 1) {
            throw null;
        }
        missedCallsFragment.toggleSelectionMode();
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; back switches the parent activity to its dialpad
        // tab instead of finishing, and any other key returns false. The parent must be a
        // RootActivity or the cast fails.
        if (i != 4) {
            return false;
        }
        ((RootActivity) getParent()).selectDialpadTab();
        return true;
    }

    @Override
    protected final void onResume() {
        // Runs on every return to the foreground, so viewing the log clears the missed-call
        // notification.
        NotificationHelper.getInstance(this).cancelMissedCallNotification();
        super.onResume();
    }
}
