/*
 * Shows the money transfer history as a list built from the transaction cursor, which a loader
 * fetches and registers against the mobile money log URI. While the fragment is resumed, a
 * receiver handles the check_status_action broadcast. It copies each parsed status from the shared
 * client's transaction list into the database, rebuilds the list, dismisses the progress dialog
 * and clears transferPending. onResume and the reload button both start a status check for pending
 * transactions only when transferPending is false, and that static flag keeps a second check from
 * starting while one is running.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

import java.text.DateFormat;
import java.util.Date;

import contacts.loader.CallLogLoader;
import common.CursorAdapterBase;
import app.dialer.db.CallLogDatabase;

public class MoneyTransferLogFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Renders two view types as reported by the base adapter: 0 is a transaction row, and any
	 * other value is a header whose text comes from headers.
	 */
	final class HistoryAdapter extends CursorAdapterBase {

		@Override
		public final View getView(final int position, View convert,
				ViewGroup parent) {
			final int type = getItemViewType(position);
			// With no rows there is nothing to bind, so the recycled view is returned as it came
			// in.
			if (dataCursor.getCount() <= 0) {
				return convert;
			}
			if (type == 0) {
				TransferLogViewHolder holder;

				// Inflates the row layout once and caches its child views in a holder on the view
				// tag, so a recycled row skips findViewById.
				if (convert == null) {
					LayoutInflater inflater = getActivity()
							.getLayoutInflater();
					convert = inflater.inflate(
							R.layout.money_transfer_log_items, null);

					holder = new TransferLogViewHolder();
					holder.viewType = type;
					holder.nameText = (TextView) convert
							.findViewById(R.id.pcl_name);
					holder.typeIcon = (ImageView) convert
							.findViewById(R.id.pcl_type);
					holder.numberText = (TextView) convert
							.findViewById(R.id.pcl_number);
					holder.timeText = (TextView) convert
							.findViewById(R.id.pcl_time);
					holder.contactImage = (ImageView) convert
							.findViewById(R.id.contact_image);
					holder.durationText = (TextView) convert
							.findViewById(R.id.pcl_duration);
					convert.setTag(holder);
				} else {
					holder = (TransferLogViewHolder) convert.getTag();
					// If the recycled view was last bound for the other type, its child views are
					// looked up again and the holder is marked with this type.
					if (holder.viewType != type) {
						holder.viewType = type;
						holder.nameText = (TextView) convert
								.findViewById(R.id.pcl_name);
						holder.typeIcon = (ImageView) convert
								.findViewById(R.id.pcl_type);
						holder.numberText = (TextView) convert
								.findViewById(R.id.pcl_number);
						holder.timeText = (TextView) convert
								.findViewById(R.id.pcl_time);
						holder.contactImage = (ImageView) convert
								.findViewById(R.id.contact_image);
						holder.durationText = (TextView) convert
								.findViewById(R.id.pcl_duration);
					}
				}

				// sectionOffsets shifts a list position back past the headers above it to the
				// matching cursor row.
				dataCursor.moveToPosition(position
						- ((Integer) sectionOffsets.get(position)).intValue());
				// Once the cursor is moved (for example, list position 5 with an offset of 2 reads
				// cursor row 3), each column is read by name from that row.
				Cursor cursor2 = dataCursor;
				String phone_number = cursor2.getString(cursor2
						.getColumnIndex("number"));

				Cursor cursor1 = dataCursor;
				String amount = cursor1.getString(cursor1
						.getColumnIndex("amount"));

				Cursor cursor4 = dataCursor;
				int status = cursor4.getInt(cursor4.getColumnIndex("status"));

				Cursor cursor7 = dataCursor;
				long date = cursor7.getLong(cursor7.getColumnIndex("date"));

				long transactionId = 0;
				Cursor cursor8 = dataCursor;
				transactionId = cursor8.getLong(cursor8
						.getColumnIndex("transactionid"));

				String name = ContactNameResolver.getContactName(getActivity(),
						phone_number);
				// When a contact matches, the row shows the name with the number beneath it;
				// otherwise the number takes the name line and the second line shows the unknown
				// string.
				if (name == null || name.equals("")) {
					holder.nameText.setText(phone_number);
					holder.numberText.setText(R.string.unknown);
				} else {
					holder.nameText.setText(name);
					holder.numberText.setText(phone_number);
				}

				holder.timeText.setText(DateFormat.getTimeInstance(3)
						.format(new Date(date)));
				// Status 1 shows the success icon, 0 shows the failure icon, and any other value
				// shows the pending icon.
				if (status == 1)
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_success);
				else if (status == 0)
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_failure);
				else
					holder.typeIcon.setBackgroundResource(R.drawable.ic_mtu_pending);
				Uri contactUri = ContactNameResolver
						.getContactPhotoUri(getActivity(), phone_number);
				// Without a contact photo the placeholder is set, so a recycled row never keeps
				// another contact's picture.
				if (contactUri == null)
					holder.contactImage
							.setImageResource(R.drawable.pic_phonebook_no_image);
				else
					holder.contactImage.setImageURI(contactUri);
				// The duration view is reused to show the amount label and its value.
				holder.durationText.setText((new StringBuilder())
						.append(getString(R.string.amount)).append(": ")
						.append(amount).toString());

			} else {
				TransferLogViewHolder holder;

				// Header rows use their own layout, and only the header text view is cached in the
				// holder.
				if (convert == null) {
					LayoutInflater inflater = getActivity()
							.getLayoutInflater();
					convert = inflater.inflate(
							R.layout.money_transfer_log_header, null);

					holder = new TransferLogViewHolder();
					holder.viewType = type;
					holder.timeText = (TextView) convert
							.findViewById(R.id.pcl_header);
					convert.setTag(holder);
				} else {
					holder = (TransferLogViewHolder) convert.getTag();
					if (holder.viewType != type) {
						holder.viewType = type;
						holder.timeText = (TextView) convert
								.findViewById(R.id.pcl_header);
					}
				}

				holder.timeText.setText(((String) headers.get(Integer
						.valueOf(position))));
			}
			return convert;
		}

		public HistoryAdapter(Cursor pCursor) {
			super(pCursor);
		}
	}

	/**
	 * Caches one row's child views and the view type they were found for; header rows fill only
	 * timeText.
	 */
	static final class TransferLogViewHolder {

		TextView nameText;
		TextView numberText;
		TextView timeText;
		TextView durationText;
		ImageView typeIcon;
		ImageView contactImage;
		int viewType;

		TransferLogViewHolder() {
		}
	}

	/**
	 * Assigned in onCreateView; onLoadFinished and AdapterUpdateRunnable each give it a new
	 * adapter.
	 */
	ListView historyList;
	private BroadcastReceiver statusReceiver;
	/**
	 * Static, so it is shared across fragment instances and with ReloadPendingClickListener. It is
	 * set before a CheckStatusTask starts and cleared by the status receiver.
	 */
	public static boolean transferPending;

	public MoneyTransferLogFragment() {
		// The receiver is created once per fragment and registered only from onResume until
		// onPause.
		statusReceiver = new BroadcastReceiver() {

			@Override
			public final void onReceive(Context context, Intent intent) {
				// Reads the parsed results from the client's transactionList and writes
				// each status into the local database.
				boolean flag = intent.getAction().equals("check_status_action");
				if (flag) {
					for (int i = 0; i < MoneyTransferActivity.mobileMoneyClient.transactionList
							.size(); i++) {
						Log.d("Arvel",
								MoneyTransferActivity.mobileMoneyClient.transactionList
										.get(i).topUpId
										+ " : "
										+ MoneyTransferActivity.mobileMoneyClient.transactionList
										.get(i).statusId
										+ " : "
										+ MoneyTransferActivity.mobileMoneyClient.transactionList
										.get(i).statusMessage);

						{
							int trxId = 0;
							// Entries with an empty topUpId are skipped, and an empty statusId
							// leaves that row's stored status unchanged; non-numeric values make
							// parseInt throw.
							if (!MoneyTransferActivity.mobileMoneyClient.transactionList
									.get(i).topUpId.equals("")) {
								trxId = Integer
										.parseInt(MoneyTransferActivity.mobileMoneyClient.transactionList
												.get(i).topUpId);

								int statCode = 0;
								if (!MoneyTransferActivity.mobileMoneyClient.transactionList
										.get(i).statusId.equals("")) {
									statCode = Integer
											.parseInt(MoneyTransferActivity.mobileMoneyClient.transactionList
													.get(i).statusId);
									CallLogDatabase
											.getInstance(
													MoneyTransferLogFragment.this
															.getActivity())
											.updateTransactionStatus(trxId,
													statCode);
								}
							}
						}
					}

					// The rebuild is posted to the current thread's looper after every status has
					// been written, so the new cursor includes all the updates.
					new Handler().post(new AdapterUpdateRunnable(
								MoneyTransferLogFragment.this ));
					MobileMoneyClient.progressDialog.dismiss();
					transferPending = false;
				}
			}

		};

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loader id 0; the cursor arrives in onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater
				.inflate(R.layout.money_transfer_log, container, false);

		// Kept for onLoadFinished and for the receiver's rebuild, both of which replace its
		// adapter.
		historyList = (ListView) v.findViewById(R.id.money_transfer_history);
		((Button) v.findViewById(R.id.new_money_transfer))
				.setOnClickListener( new NewTransferClickListener(this));

		((Button) v.findViewById(R.id.reload_pending_transaction))
				.setOnClickListener( new ReloadPendingClickListener(this));

		return v;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each load builds a new adapter around the new cursor.
		HistoryAdapter adapter = new HistoryAdapter(data);
		historyList.setAdapter(adapter);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries the transaction cursor in the loader's background work; an SQLException is
		// logged and null is returned.
		return new CallLogLoader(getActivity()) {
			@Override
			public final Object loadInBackground() {

				Cursor cursor = null;
				try {
					cursor = CallLogDatabase
							.getInstance(MoneyTransferLogFragment.this.getActivity()).getTransactionCursor();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (cursor != null) {
					// Calling getCount makes the cursor run its query here in the background,
					// because Android cursors fill lazily; after that the cursor is registered
					// against the mobile money log URI.
					cursor.getCount();
					registerObserver(
							cursor,
							CallLogDatabase.MOBILE_MONEY_LOG_URI);
				}
				return cursor;
			}

		};
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter so the list stops reading the cursor the loader is letting go.
		historyList.setAdapter(null);
	}

	@Override
	public void onPause() {
		// Unregisters before super.onPause, mirroring the registration in onResume, so this
		// fragment does not handle status broadcasts while it is paused.
		getActivity().unregisterReceiver(statusReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("check_status_action");
		getActivity().registerReceiver(statusReceiver, intentFilter);
		super.onResume();

		// The automatic check runs only when no transaction filter is set, and after the receivers
		// (the activity's too) are registered, since the answer may come at once.
		if ("".equals(((MoneyTransferActivity) getActivity()).transactionFilter)) {
			String arr[] = CallLogDatabase.getInstance(getActivity())
					.getPendingTransactionIds();
			// Runs only when there are pending ids and no check is running. The flag is set before
			// the task starts, so a reload press during the check is ignored.
			if (arr.length > 0 && !transferPending) {
				transferPending = true;
				MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
				new CheckStatusTask(activity, arr).execute(new String[]{""});
			}
		}
	}

}
