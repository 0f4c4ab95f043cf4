/*
 * Shows one contact: its name, a header photo scaled to screen width and cropped to a band, a list
 * of the contact's phone entries, and a favourite star backed by the contacts provider's starred
 * column. Tapping a number row stores its digits and shows an options panel. That panel's call,
 * SMS and IM buttons send a local broadcast with the number and close the screen. Dragging down
 * widens the visible part of the photo step by step, and lifting the finger restores the first
 * crop, while Back hides the options panel before leaving.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;
import app.dialer.db.ContactEntry;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements OnClickListener, OnGestureListener
{
	private String name = null;
	private LinearLayout optionsLayout = null;
	private ListView phoneNumberList;
	/**
	 * Rows trimmed from both the top and bottom of scaledBitmap; the visible crop is the full
	 * height minus twice this value.
	 */
	private int scrollOffset;
	/**
	 * Photo height in pixels after scaling to screen width.
	 */
	private float imageHeight;
	private float screenWidth;

	/**
	 * Set by onScroll and cleared when the finger lifts, so the crop is reset only after a drag.
	 */
	private boolean scrolled;

	@SuppressLint("NewApi")
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_show_details);
		findViewById(R.id.ImageViewBack).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		Handler handler = new Handler(getMainLooper());
		Intent intent = getIntent();

		name = intent.getStringExtra("name");
		// -1 when the intent has no _id.
		contactId = intent.getLongExtra("_id", -1);
		String lookupkey = intent.getStringExtra("lookup");

		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);

		((ImageButton) optionsLayout.findViewById(R.id.call_button)).setOnClickListener(this);
		((ImageButton) optionsLayout.findViewById(R.id.sms_button)).setOnClickListener(this);
		((ImageButton) optionsLayout.findViewById(R.id.ims_button)).setOnClickListener(this);
		optionsLayout.setVisibility(View.GONE);

		LinearLayout showDetail = (LinearLayout) findViewById(R.id.show_details);


		// Paired with the unregister in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		favouriteButton = (ImageButton) findViewById(R.id.fav);
		favouriteButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				String text = "";
				String contactIdStr = contactId + "";
				// Toggles the star: reads the current starred state and writes the opposite value
				// to the row matching the contact _id.
				if (!ContactNameResolver.isFavourite(ShowDetailsActivity.this, contactIdStr))
				{
					ops.add(ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
							.withSelection("_id=?", new String[]{String.valueOf(contactId)})
							.withValue("starred", "1").build());
					text = "Adding";
				} else
				{
					ops.add(ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
							.withSelection("_id=?", new String[]{String.valueOf(contactId)})
							.withValue("starred", "0").build());
					text = "Removing";
				}
				Log.d("Favourite", text);

				try
				{
					// On failure the exception is only printed, and the refresh below re-reads the
					// provider, so the icon still reflects the stored state.
					getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
					Log.d("Status", "Successfull");
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}

				updateFavouriteIcon();
			}
		});

		updateFavouriteIcon();

		ArrayList<ContactEntry> phoneNumberList = ContactNameResolver.getPhoneEntries(this, contactId + "");

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;

		gestureDetector = new GestureDetector(this, this);
		contactImage = (ImageView) findViewById(R.id.contact_image);

		contactImage.setMinimumHeight((int) dpToPx(this, 160));

		Uri photoUri = ContactNameResolver.getPhotoUri(this, contactId);
		if (photoUri != null)
		{
			InputStream is = null;
			try
			{
				is = new BufferedInputStream(getContentResolver().openInputStream(photoUri));
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			// If opening failed, is stays null and decodeStream returns null, which falls through
			// to the placeholder.
			scaledBitmap = BitmapFactory.decodeStream(is);
			if (scaledBitmap == null)
			{
				scaledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
			}

		} else
		{
			scaledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
		}

		float scale = 1;


		// Only upscales: a 270 px wide photo on a 1080 px screen gets scale 4, so 200 px of height
		// becomes 800. A wider photo keeps scale 1 but is still squeezed to screen width below.
		if (scaledBitmap.getWidth() < screenWidth)
		{
			scale = screenWidth / scaledBitmap.getWidth();
		}
		imageHeight = scaledBitmap.getHeight() * scale;

		// With filtering off, the scaling is nearest-neighbour.
		scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, (int) screenWidth, (int) imageHeight, false);
		// Centres a 160 dp band: an 800 px tall image at 160 dpi gives (800 - 160) / 2 = 320. An
		// image shorter than 160 dp clamps to 0 and is shown whole.
		scrollOffset = (int) ((imageHeight - dpToPx(this, 160)) / 2);

		if (scrollOffset <= 0)
		{
			scrollOffset = 0;
		}

		// Crop height is the scaled height minus twice the offset, which is about 160 dp when the
		// offset was not clamped.
		croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, scrollOffset, scaledBitmap.getWidth(), scaledBitmap.getHeight() - (2 * scrollOffset));


		contactImage.setImageBitmap(croppedBitmap);
		TextView displayName = (TextView) findViewById(R.id.display_name);

		this.phoneNumberList = (ListView) findViewById(R.id.phoneno);

		displayName.setText(name);
		// The local list of entries is passed here, not the ListView field of the same name.
		DetailsAdapter adapter = new DetailsAdapter(this, phoneNumberList);
		this.phoneNumberList.setAdapter(adapter);

	}

	private BroadcastReceiver receiver = new ShowDetailsReceiver();




	@Override
	protected final void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected final void onResume()
	{
		super.onResume();
	}


	@Override
	protected final void onUserLeaveHint()
	{
		super.onUserLeaveHint();

	}

	@Override
	public void onBackPressed()
	{
		if (optionsLayout.getVisibility() == View.VISIBLE)
		{
			optionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);
		} else
			super.onBackPressed();
	}

	/**
	 * Scales by densityDpi / 160, so 160 dp at 480 dpi is 480 px; any result below 1 is raised to
	 * 1.
	 */
	public static float dpToPx(Context context, float valueInDp)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float px = valueInDp * (metrics.densityDpi / 160f);

		if (px < 1)
			return 1;
		else
			return px;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{


		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		scrolled = true;

		// Each scroll event moves the crop by 5 dp.
		int pixelScroll = (int) dpToPx(this, 5);

		// scrolling down reveals more of the image by shrinking the crop
		if (distanceY < 0)
		{

			// The offset shrinks only while a full step remains, so it never goes negative. For
			// example, 320 with a 5 px step becomes 315, and the crop gains 10 rows.
			if (scrollOffset >= pixelScroll)
			{
				scrollOffset -= pixelScroll;
				Bitmap temp = Bitmap.createBitmap(scaledBitmap, 0, scrollOffset, scaledBitmap.getWidth(), scaledBitmap.getHeight() - (2 * scrollOffset));
				contactImage.setImageBitmap(temp);

			}

		}

		return true;
	}


	private ImageView contactImage;
	private GestureDetector gestureDetector;
	private ImageButton favouriteButton = null;
	private String selectedNumber = "";
	private Bitmap scaledBitmap = null;
	private Bitmap croppedBitmap = null;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			Log.d("Debug", "on Up");
			if (scrolled)
			{
				scrolled = false;
				// Recomputes the starting offset and shows the first crop again, so the next drag
				// begins from it.
				scrollOffset = (int) ((imageHeight - dpToPx(this, 160)) / 2);
				contactImage.setImageBitmap(croppedBitmap);
			}
		}
		// Every event, including the lift, goes to the detector, which calls onScroll above.
		return gestureDetector.onTouchEvent(event);

	}

	/**
	 * Cached on each row view through setTag; number keeps the row's raw text for the click
	 * handler.
	 */
	static final class ViewHolder
	{
		TextView numberView;
		String number;
		TextView typeView;
	}

	private final class DetailsAdapter extends ArrayAdapter<ContactEntry>
	{
		public DetailsAdapter(Context context, ArrayList<ContactEntry> list)
		{
			super(context, R.layout.phonebook_number_row, list);

		}

		final ShowDetailsActivity outerActivity()
		{
			return ShowDetailsActivity.this;
		}

		public final View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder;

			if (convertView == null)
			{

				convertView = getLayoutInflater().inflate(R.layout.phonebook_number_row, parent, false);
				holder = new ViewHolder();
				holder.numberView = (TextView) convertView.findViewById(R.id.number);

				holder.typeView = (TextView) convertView.findViewById(R.id.type);
				ImageView callFree = (ImageView) convertView.findViewById(R.id.callfree);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The entry's name field supplies the number text and lookupKey supplies the type
			// label.
			holder.number = getItem(position).name;
			holder.numberView.setText(getItem(position).name);
			holder.typeView.setText(getItem(position).lookupKey);
			int presence = getItem(position).presenceState;
			// The handler reads the number from the clicked view's tag, so a recycled view uses
			// the number of the row it currently shows.
			convertView.setOnClickListener(new OnClickListener()
			{
				@Override
				public final void onClick(View v)
				{
					ViewHolder holder = (ViewHolder) v.getTag();
					// Keeps digits only, so "+1 (555) 010-2000" becomes "15550102000".
					outerActivity().selectedNumber = holder.number.replaceAll("\\D", "");
					ShowDetailsActivity showDetailsActivity = outerActivity();
					showDetailsActivity.optionsLayout.setVisibility(View.VISIBLE);
					showDetailsActivity.findViewById(R.id.options_buttons);
					// Stays unclickable until Back hides the options panel again.
					showDetailsActivity.phoneNumberList.setClickable(false);

				}
			});
			return convertView;
		}
	}

	/**
	 * If reading the state throws, the error is logged and the star shows as off.
	 */
	private void updateFavouriteIcon()
	{
		boolean isFavourite = false;
		try
		{
			isFavourite = ContactNameResolver.isFavourite(ShowDetailsActivity.this, contactId + "");
		} catch (Exception ex)
		{
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + ex.getMessage() + ")");
		}

		if (isFavourite)
		{
			favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else
		{
			favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	/**
	 * Set from the intent in onCreate before any code reads it.
	 */
	private Long contactId = null;

	@Override
	public void onClick(View v)
	{
		// The buttons sit in optionsLayout, which appears only after a row tap, so selectedNumber
		// has been set by then.
		selectedNumber = selectedNumber.replaceAll("\\D", "");
		String action = null;
		// each button falls through to the shared send, keeping its own command
		switch (v.getId())
		{
			case R.id.ims_button:
				action = "startims";
			case R.id.sms_button:
				if (action == null)
					action = "startsms";
			case R.id.call_button:
				if (action == null)
					action = "startcall";
				sendDialerBroadcast(action, selectedNumber);
				// The screen closes after any of the three commands.
				ShowDetailsActivity.this.finish();
				Log.d("Call", selectedNumber);
				break;
		}
	}

	private void sendDialerBroadcast(String command, String selectedcontact)
	{
		// The extra's key is the command and its value the number, for example startcall mapped to
		// 15550102000; each intent carries one such extra.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(command, selectedcontact);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

}
