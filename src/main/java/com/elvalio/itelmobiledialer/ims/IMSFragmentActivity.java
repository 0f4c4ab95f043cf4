/*
 * Hosts the messaging screen as three swipeable pages: direct messages, group messages and status.
 * They are kept in sync with three tab labels. The fragments list order fixes page indexes 0, 1
 * and 2, and onClick, the delete button and the initial selection all rely on it. "Create new"
 * opens a people picker under request code 1001. Its result starts SendMessageActivity either for
 * a single number or to create a group. Back does not close the screen: it switches the parent
 * RootActivity to the dialpad tab.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.mobiledialerplus.R;
import app.calllog.FragmentListPagerAdapter;
import app.caltevex.CalteVexFragment;
import app.caltevex.CalteVexFragment2;
import app.caltevex.StatusFragment;

import java.util.ArrayList;

public class IMSFragmentActivity extends FragmentActivity {
	
	/**
	 * Insertion order in onCreate sets pager positions: index 0 is messages, 1 is group messages,
	 * 2 is status.
	 */
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	private ViewPager pager;
	CalteVexFragment2 messagesFragment = null;
	CalteVexFragment groupMessagesFragment = null;
	
	TextView messagesTab;
	TextView groupMessagesTab;
	TextView statusTab;
	private Button deleteLogButton;
	private Button createNewButton;
	/**
	 * These helpers take the activity as a parameter so other code holding only a reference can
	 * show or hide both action buttons together.
	 */
	static void showButtons(IMSFragmentActivity imsFragmentActivity){
		imsFragmentActivity.deleteLogButton.setVisibility(View.VISIBLE);
		imsFragmentActivity.createNewButton.setVisibility(View.VISIBLE);
	}
	static void hideButtons(IMSFragmentActivity imsFragmentActivity){
		imsFragmentActivity.deleteLogButton.setVisibility(View.GONE);
		imsFragmentActivity.createNewButton.setVisibility(View.GONE);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_main_layout);
		messagesTab = (TextView) findViewById(R.id.messages);
		groupMessagesTab = (TextView) findViewById(R.id.group_messages);
		statusTab = (TextView) findViewById(R.id.status);	
		deleteLogButton = (Button) findViewById(R.id.delete_ims_log);
		createNewButton = (Button) findViewById(R.id.create_new_button);
		pager = (ViewPager) findViewById(R.id.viewPager);
		
		messagesFragment = new CalteVexFragment2();
		fragments.add(messagesFragment);

		groupMessagesFragment = new CalteVexFragment();
		fragments.add(groupMessagesFragment);

		StatusFragment statusFragment = new StatusFragment();
		fragments.add(statusFragment);
		
		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(
				getSupportFragmentManager(), fragments);

		// The initial selection must match tab 0's styling, which is set by hand below because the
		// page listener is only attached after this.
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		messagesTab
				.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		messagesTab.setTextColor(getResources().getColor(android.R.color.white));

		pager.addOnPageChangeListener(new ImsPageChangeListener(IMSFragmentActivity.this));
	}
	@Override
	protected final void onResume() {
		// Cancels any pending message notification each time the screen comes to the front.
		NotificationHelper.getInstance(this).cancelMessageNotification();
		super.onResume();
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == 1001){ //compose message to group activity
			if(resultCode == RESULT_OK){//selection made
				ArrayList<String> selectedNumbers =  data.getStringArrayListExtra("selectednumbers");
				String chosenGroupName =  data.getStringExtra("groupname");
				Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
				Intent intent = new Intent(this, SendMessageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// Exactly one picked number opens a direct conversation; any other count,
				// including an empty list, takes the group branch with the chosen group name.
				if(selectedNumbers.size() == 1){
					intent.putExtra("number", selectedNumbers.get(0));
				}
				else{
					// The list is converted to a String[] because SendMessageActivity receives
					// "selectednumbers" as an array extra.
					intent.putExtra("selectednumbers", selectedNumbers.toArray(new String[selectedNumbers.size()]));
					intent.putExtra("groupname", chosenGroupName);
					intent.putExtra("create_group", true);
				}
				startActivity(intent);
			}
			else if(resultCode == RESULT_CANCELED){
				Toast.makeText(this, "Selection Canceled", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			// Only request code 1001 is handled here; every other result goes to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onClick(View view) {
		Log.v("Tab id", "" + view.getId());
		switch (view.getId()) {
		// Each tab case restyles all three labels, with the selected one white and the others
		// black, and then moves the pager. Adding a tab means updating every case.
		case R.id.messages:
	
			messagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			groupMessagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			statusTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_right);

			messagesTab.setTextColor(getResources()
					.getColor(android.R.color.white));
			groupMessagesTab.setTextColor(getResources().getColor(
					android.R.color.black));
			statusTab.setTextColor(getResources().getColor(
					android.R.color.black));
			

			pager.setCurrentItem(0);
			break;
		case R.id.group_messages:
			messagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			groupMessagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
			statusTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_right);

			messagesTab.setTextColor(getResources().getColor(
					android.R.color.black));
			groupMessagesTab.setTextColor(getResources().getColor(
					android.R.color.white));
			statusTab.setTextColor(getResources().getColor(
					android.R.color.black));

			pager.setCurrentItem(1);
			break;
		case R.id.status:
			messagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			groupMessagesTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			statusTab
					.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);

			messagesTab.setTextColor(getResources().getColor(
					android.R.color.black));
			groupMessagesTab.setTextColor(getResources().getColor(
					android.R.color.black));
			statusTab.setTextColor(getResources().getColor(
					android.R.color.white));

			pager.setCurrentItem(2);
			break;
		case R.id.delete_ims_log:
			 // Selection mode exists only on the two message pages; on the status page (index 2)
			 // the delete button does nothing.
			 int currentIndex = pager.getCurrentItem();
			if(currentIndex == 0){
				messagesFragment.toggleSelectionMode();
			}
			else if(currentIndex == 1){
				groupMessagesFragment.toggleSelectionMode();
			}
			break;
		case R.id.create_new_button:
			Intent intent = new Intent(this, IMSPeopleSelectionActivity.class);
			intent.putExtra("showgroupname", true);
			// The request code 1001 must match the check in onActivityResult.
			startActivityForResult(intent, 1001);
			break;
	
		default:
			break;
		}
	}
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Assumes this activity is embedded in a RootActivity; if it is launched standalone,
			// getParent() is not a RootActivity and the cast fails.
			RootActivity parent = (RootActivity) this.getParent();
			parent.selectDialpadTab();
			return true;
		}
		
		return false;
	}

}
