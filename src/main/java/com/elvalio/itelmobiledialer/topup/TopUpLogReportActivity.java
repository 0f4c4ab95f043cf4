/*
 * Lists the top-up history and keeps pending entries up to date. A loader reads the top-up log
 * from CallLogDatabase into HistoryAdapter, which mixes date header rows with log rows. Each
 * onResume looks for pending top-ups and starts a CheckStatusTask when there are any. The
 * TOP_UP_CHECK_STATUS broadcast then writes each status from engine.statusList back into the
 * database. New top-up connects the shared TopUpEngine before opening MobileTopUpActivity. Back
 * signs off and disconnects on a separate thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import common.CursorAdapterBase;
import protocol.ProtocolUtil;
import app.dialer.db.CallLogDatabase;
import contacts.loader.CallLogLoader;
import broadcast.LocalBroadcaster;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to
 * Cursor.
 */
public class TopUpLogReportActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks {
	private ListView listView;
	private CallLogDatabase topUpDatabase;
	/**
	 * Written by the loader's loadInBackground on a background thread. The value it returns is
	 * what reaches onLoadFinished.
	 */
	private Cursor cursor = null;
	private HistoryAdapter historyAdapter;
	Handler			handler;
	/**
	 * Refilled on each onResume from the database. It is package-private next to the handler and
	 * engine, and the activity itself is passed to CheckStatusTask.
	 */
	String [] pendingTopUps = null;
	TopUpEngine	engine = null;
	
	/**
	 * Registered in onResume and removed in onPause, so status results are applied only while this
	 * screen is in the foreground.
	 */
	private BroadcastReceiver	statusReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS")) {
				// Each returned id and status is parsed as an int; an entry with a non-numeric value
				// is skipped and the rest of the list is still applied.
				for(int i = 0; i < engine.statusList.size(); i++) {
					try {
						int		topupId = Integer.parseInt(engine.statusList.get(i).topUpId);
						int		status = Integer.parseInt(engine.statusList.get(i).statusId);
						
						topUpDatabase.updateTopUpStatus(topupId, status);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// The dialog is dismissed only after every entry has been processed, including
				// ones that failed to parse.
				TopUpEngine.progressDialog.dismiss();
			}
		}
	};

	/**
	 * Same handling as on the confirm screen. The balance key wins when both keys are present, and
	 * a broadcast without extras is ignored.
	 */
	private BroadcastReceiver	balanceReceiver = new BroadcastReceiver() {
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			Bundle	bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
					showInfo(bundle.getString("com.elvalio.itelmobiledialer.message.update_balance"));
				} else if (bundle.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
					showRegistrationStatus(bundle.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
				}
			}
		}
		
	};
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtu_log);
		
		engine = TopUpEngine.getInstance(this);
		topUpDatabase = CallLogDatabase.getInstance(this);
		// The handler must exist before showInfo and showRegistrationStatus run below, because
		// both post through it.
		handler = new Handler();
		
		listView = (ListView) findViewById(R.id.topup_history);
		historyAdapter = new HistoryAdapter();
		listView.setAdapter(historyAdapter);
		
		LocalBroadcaster.getInstance(this).registerReceiver(balanceReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
		showInfo(ITelMobileDialerGUI.balanceText);
		showRegistrationStatus(SIPProvider.registrationStatus);
		
		// Loader id 0 is the same id destroyed in onDestroy. The loader's result arrives in
		// onLoadFinished.
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
	protected final void onDestroy() {
		LocalBroadcaster.getInstance(this).unregisterReceiver(balanceReceiver);
		LoaderManager.getInstance(this).destroyLoader(0);
		super.onDestroy();
	}

	public final void onLoadFinished(Loader arg0, Object arg1) {
		Cursor cursor = (Cursor) arg1;
		// Replaces the adapter's cursor and then asks the list to redraw. A null from the loader
		// leaves the list empty.
		historyAdapter.swapCursor(cursor);
		historyAdapter.notifyDataSetChanged();
	}

	public final void onLoaderReset(Loader arg0) {
		historyAdapter.swapCursor(null);
		historyAdapter.notifyDataSetChanged();		
	}
	
	@Override
	protected final void onResume() {
		pendingTopUps = topUpDatabase.getPendingTopUpIds();
		// A status check starts only when some entries are still pending, so an up-to-date log
		// causes no network work.
		if(pendingTopUps.length > 0) {
			CheckStatusTask checkStatusTask = new CheckStatusTask(this);
			checkStatusTask.execute(new String[]{""});
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS");
		registerReceiver(statusReceiver, filter);
		
		super.onResume();
	}
	
	@Override
	protected final void onPause() {
		unregisterReceiver(statusReceiver);
		super.onPause();
	}
	
	public final void showInfo(final String message) {
		handler.post(new Runnable() {
			public final void run() {
				TextView infoView = (TextView) findViewById(R.id.info);
				infoView.setText(message);
			}
		});
	}

	public final void showRegistrationStatus(final boolean registered) {
		final int regStatus = registered ? R.drawable.active : R.drawable.inactive;
		handler.post(new Runnable() {
			public final void run() {			
				ImageView imageView = (ImageView) findViewById(R.id.registration_status);
				imageView.setBackgroundResource(regStatus);
			}
		});
	}
	
	public final void onBackPressed() {
		TopUpEngine.progressDialog.dismiss();
	
		// Socket work cannot run on the main thread, so it goes to its own thread.
		// super.onBackPressed runs without waiting for it.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The sign-off message is sent only if still connected, hashed over
					// challengePassword, accountId and accountKey in that order. disconnect is
					// called in both cases.
					if(engine.isConnected()) {
						ProtocolUtil.sendMessage(engine.getSocket(), TopUpEngine.accountId,
								ProtocolUtil.hash(engine.challengePassword + TopUpEngine.accountId + TopUpEngine.accountKey));
					}
						
					engine.disconnect();

				} catch (Exception e) {
					e.printStackTrace();
				}
						
			}
		});
		thread.start();
		
		super.onBackPressed();
	}
	
	public void onClick(View view) {
		// Dispatches by view id. Ids other than the two handled are ignored.
		switch(view.getId()) {
		case R.id.cancel_topup:
			this.finish();
			break;
			
		case R.id.new_topup:
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected final Void doInBackground(Void... params) {
					// Connecting is a network call, so it runs on the AsyncTask thread. The second
					// check decides between a toast and opening the top-up form.
					if(!engine.isConnected()) engine.connect();
					
					if(!engine.isConnected()) {
						TopUpEngine.progressDialog.dismiss();
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(TopUpLogReportActivity.this, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
							}
						});
					} else {
						Intent intent = new Intent(TopUpLogReportActivity.this, MobileTopUpActivity.class);
						startActivity(intent);
					}
					
					return null;
				}
			
			};
			task.execute();
		}
	}

	/* (non-Javadoc)
	 * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CallLogLoader(this) {
			public final Object loadInBackground() {
				try {
					// Runs on the loader's background thread and keeps the cursor in the activity
					// field as well as returning it.
					cursor = CallLogDatabase.getInstance(getContext()).getTopUpLog();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (cursor != null) {
					// Calling getCount makes the query fill its results here in the background,
					// not later on the UI thread.
					cursor.getCount();
					// Watches TOP_UP_LOG_URI with this cursor, for example after a status update
					// changes the log.
					registerObserver(cursor, CallLogDatabase.TOP_UP_LOG_URI);
				}

				return cursor;
			}
		};
	}

	/**
	 * Row positions cover both date headers and log rows. sectionOffsets maps a position to the
	 * number of rows to subtract to reach the cursor row, and headers maps a position to its
	 * header text.
	 */
	private final class HistoryAdapter extends CursorAdapterBase {
		public HistoryAdapter() {
			super(null);
		}
		
		public final View getView(int position, View convertView, ViewGroup parent) {
			LogVH vh;

			int viewType = getItemViewType(position);
			int count = dataCursor.getCount();
			// With an empty cursor no row is built and convertView is returned as passed in.
			if (count <= 0) {
				return convertView;
			}
			// view type 0 is a log row, any other type is a date header
			if (viewType == 0) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.mtu_log_items, null);
					vh = new LogVH();
					vh.viewType = viewType;
					vh.nameView = (TextView) convertView.findViewById(R.id.pcl_name);
					vh.typeIcon = (ImageView) convertView.findViewById(R.id.pcl_type);
					vh.numberView = (TextView) convertView.findViewById(R.id.pcl_number);
					vh.timeView = (TextView) convertView.findViewById(R.id.pcl_time);
					vh.contactImage = (ImageView) convertView.findViewById(R.id.contact_image);
					vh.durationView = (TextView) convertView.findViewById(R.id.pcl_duration);
					convertView.setTag(vh);
				} else {
					vh = (LogVH) convertView.getTag();
					// A recycled view whose holder was built for the other type gets its holder
					// fields looked up again from that view.
					if (vh.viewType != viewType) {
						vh.viewType = viewType;
						vh.nameView = (TextView) convertView.findViewById(R.id.pcl_name);
						vh.typeIcon = (ImageView) convertView.findViewById(R.id.pcl_type);
						vh.numberView = (TextView) convertView.findViewById(R.id.pcl_number);
						vh.timeView = (TextView) convertView.findViewById(R.id.pcl_time);
						vh.contactImage = (ImageView) convertView.findViewById(R.id.contact_image);
						vh.durationView = (TextView) convertView.findViewById(R.id.pcl_duration);
					}
				}

				// For example, position 4 with an offset of 2 reads cursor row 2.
				dataCursor.moveToPosition(position - sectionOffsets.get(position));
				String name;
				String number = dataCursor.getString(dataCursor
						.getColumnIndex("number"));
				String amount = dataCursor.getString(dataCursor
						.getColumnIndex("amount"));
				int status = dataCursor.getInt(dataCursor
						.getColumnIndex("status"));
				long time = dataCursor.getLong(dataCursor
						.getColumnIndex("date"));

				name = ContactNameResolver.getContactName(TopUpLogReportActivity.this, number);
				// With no matching contact, the number takes the name slot and the number line
				// shows the unknown label.
				if (name == null || name.equals("")) {
					vh.nameView.setText(number);
					vh.numberView.setText(R.string.unknown);
				} else {
					vh.nameView.setText(name);
					vh.numberView.setText(number);
				}
				vh.timeView.setText(DateFormat.getTimeInstance(
						DateFormat.SHORT).format(new Date(time)));
				// Status 1 shows success, status 0 shows failure, and any other value shows
				// pending.
				if(status == 1)
					vh.typeIcon.setBackgroundResource(R.drawable.ic_mtu_success);
				else if(status == 0)
					vh.typeIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
				else
					vh.typeIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
				


				Uri contactPhotoUri = ContactNameResolver.getContactPhotoUri(TopUpLogReportActivity.this, number);
				if (contactPhotoUri == null) {
					vh.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
				} else {
					vh.contactImage.setImageURI(contactPhotoUri);
				}
				

				// The duration field is reused to show the amount label followed by the amount.
				vh.durationView.setText(getString(R.string.amount) + amount);
				
				long id = dataCursor.getLong(dataCursor.getColumnIndex(BaseColumns._ID));

			} else {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.mtu_log_header, null);
					vh = new LogVH();
					vh.viewType = viewType;
					vh.timeView = (TextView) convertView
							.findViewById(R.id.pcl_header);
					convertView.setTag(vh);
				} else {
					vh = (LogVH) convertView.getTag();
					if (vh.viewType != viewType) {
						vh.viewType = viewType;
						vh.timeView = (TextView) convertView
								.findViewById(R.id.pcl_header);
					}
				}
				// Header text is looked up by list position, boxed as an Integer key.
				vh.timeView.setText(headers.get(Integer.valueOf(position)));
			}
			return convertView;
		}
	}
	
	/**
	 * Holds one row's views plus the type they were looked up for. Header rows fill only timeView,
	 * so the other fields stay null for them.
	 */
	static final class LogVH {
		ImageView contactImage;
		TextView numberView;
		TextView nameView;
		TextView timeView;
		ImageView typeIcon;
		TextView durationView;
		int viewType;
	}

}
