/*
 * Lets the user set a presence state (available, busy, away or closed), edit a free-text note and
 * replace the profile picture. Tapping a state runs selectStatus to update the checks and label,
 * then publishStatus saves the state and note to preferences and sends a local broadcast. The
 * state and note also live in static fields, so another screen can read them and a new fragment
 * starts with the last choice. The picture flow starts in openImageChooser, which creates an
 * output file for the camera. It finishes in onActivityResult under request code 100, which
 * uploads the chosen file.
 */
package app.caltevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.itelmobiledialer.util.SmileyParser;
import com.elvalio.mobiledialerplus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import broadcast.LocalBroadcaster;
import filepath.FilePathResolver;

public class StatusFragment extends Fragment implements View.OnClickListener {

	/**
	 * Holds one of "available", "busy", "away" or "closed" once selectStatus has run; an empty or
	 * unknown value leaves every check unticked when the view is built.
	 */
	public static String presenceStatus = "";
	public static String presenceNote = "";
	private CheckedTextView availableCheck, busyCheck, awayCheck, offlineCheck;
	/**
	 * The check last turned on, so that tapping the state that is already selected does not toggle
	 * it off again.
	 */
	private CheckedTextView selectedCheck = null;
	private TextView currentStateText;
	private TextView noteText;

	private ImageView ownerImageView;
	private String imagePath;
	private String username;
	private String password;
	private SharedPreferences preferences;
	private ViewGroup rootView = null;
	/**
	 * The file a camera app is asked to write into; it is saved in onSaveInstanceState and
	 * restored in onCreate so the result can still be found if the activity is recreated while the
	 * camera runs.
	 */
	private Uri imageUri;

	/**
	 * Creates an empty image file first; if that throws, the error is logged and imageUri keeps
	 * whatever value it had before.
	 */
	static void openImageChooser(StatusFragment fragement) {

		try {
			fragement.imageUri = Uri.fromFile(DurationFormatter.createImageFile());
		} catch (IOException e) {
			Log.e("Jdoe", "Expetion creating Image File " + e);
			e.printStackTrace();
		}
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = fragement.getActivity().getPackageManager();
		// Each camera activity gets its own explicit intent with the output file, so each one
		// shows up as a separate entry in the chooser.
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			// Camera apps given EXTRA_OUTPUT save the full-size photo there and may return no data
			// intent, which is why onActivityResult treats a null intent, or one without data, as a
			// camera result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fragement.imageUri);
			cameraIntents.add(intent);
		}

		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		// The gallery picker is the chooser's main target, and the camera intents are added as
		// extra initial entries beside it.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

		// Request code 100 is the one onActivityResult checks for.
		fragement.startActivityForResult(chooserIntent, 100);

	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			Log.d("Jdoe", "On activity result");
			Uri selectedImageUri = null;

			final String action = imageReturnedIntent == null ? null : imageReturnedIntent.getAction();
			// No returned intent, or one without data, means the camera wrote to imageUri
			final boolean isCamera = imageReturnedIntent == null || imageReturnedIntent.getData() == null ? true : action != null
					&& action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
			if (isCamera) {
				selectedImageUri = imageUri;
			} else {
				selectedImageUri = imageReturnedIntent == null ? null : imageReturnedIntent.getData();
				// An existing image was picked, so the empty file made for the camera in
				// openImageChooser is no longer needed and is removed.
				String path = FilePathResolver.getPath(getActivity(), imageUri);
				File file = new File(path);
				file.delete();
			}
			Log.d("Jdoe", "Image uri " + selectedImageUri);

			Toast toast = null;
			if (selectedImageUri != null) {

				// The uploader takes a filesystem path, so a content uri from the gallery is
				// resolved to one here.
				imagePath = FilePathResolver.getPath(getActivity(), selectedImageUri);
				File file = imagePath == null ? null : new File(imagePath);

				// A path that cannot be resolved, or that points to no file, ends the flow with a
				// message and no upload.
				if (imagePath == null || file.exists() == false) {
					toast = Toast.makeText(getActivity(), "Selected file path could not be resolved",
							Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				// Uploads to the server's profile picture base URL, using the credentials read
				// from preferences in onCreateView.
				ProfilePicUploader uploader = new ProfilePicUploader(getActivity());
				uploader.uploadImage(SIPProvider.U().profilePictureBaseUrl.toString(), ownerImageView, username,
						password, imagePath);

			} else {
				toast = Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT);
				toast.show();

			}
		} else if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
			Toast toast = Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT);
			toast.show();
			// Cancelled, so the empty camera file created before the chooser opened is deleted.
			String path = FilePathResolver.getPath(getActivity(), imageUri);
			File file = new File(path);
			file.delete();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);
		// The stored credentials fall back to empty strings when absent; they are only used for
		// the picture upload.
		preferences = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");
		noteText = (TextView) rootView.findViewById(R.id.ims_status_textview);
		currentStateText = (TextView) rootView.findViewById(R.id.ims_status_current_state);

		availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
		availableCheck.setOnClickListener(StatusFragment.this);

		busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
		busyCheck.setOnClickListener(StatusFragment.this);

		awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
		awayCheck.setOnClickListener(StatusFragment.this);

		offlineCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_offline_chek);
		offlineCheck.setOnClickListener(StatusFragment.this);

		// Restores the check from the static state, so a status chosen earlier in this process
		// shows up again when the view is rebuilt.
		if (presenceStatus.equals("available")) {
			selectStatus(R.id.ims_status_available_chek);
		} else if (presenceStatus.equals("busy")) {
			selectStatus(R.id.ims_status_busy_chek);
		} else if (presenceStatus.equals("away")) {
			selectStatus(R.id.ims_status_away_chek);
		} else if (presenceStatus.equals("closed")) {
			selectStatus(R.id.ims_status_offline_chek);
		}

		LinearLayout setStatusButton = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);
		setStatusButton.setOnClickListener(this);
		// The note is read from preferences, where publishStatus stored it, and its smiley codes
		// are rendered as images.
		noteText.setText(SmileyParser.replaceSmileys(getActivity(),
				preferences.getString("presence_note", "")));
		this.ownerImageView = (ImageView) rootView.findViewById(R.id.ownerImage);
		// The picture comes from the saved profile picture file first, then the owner's contact
		// photo, and finally a placeholder image.
		String filePath = ProfilePicUploader.getProfilePicFile(getActivity(), null).getAbsolutePath();
		Bitmap imageBitmap = ProfilePicUploader.decodeSampledBitmap(ownerImageView.getHeight(),
				ownerImageView.getWidth(), filePath);
		if (imageBitmap != null) {
			ownerImageView.setImageBitmap(imageBitmap);
		} else {
			Uri uri = ContactNameResolver.getOwnerPhotoUri(getActivity());
			if (uri != null) {
				ownerImageView.setImageURI(uri);
			} else {
				ownerImageView.setImageResource(R.drawable.pic_phonebook_no_image);
			}
		}

		ImageView uploadImage = (ImageView) rootView.findViewById(R.id.upload_image);
		// Without a configured base URL there is nowhere to upload to, so the upload button is
		// hidden.
		if (SIPProvider.U().profilePictureBaseUrl.isEmpty()) {
			uploadImage.setVisibility(View.GONE);
		}
		uploadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openImageChooser(StatusFragment.this);

			}
		});

		LocalBroadcaster.getInstance(getActivity()).registerReceiver(null,
				new IntentFilter("uploadComplete"));

		return rootView;
	}
	@Override
	public final void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard when the fragment pauses, in case the note editor left it open.
		imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
	}

	/**
	 * Maps a check id to its state string and presence icon, unticks every other check, and ticks
	 * the target only when it is not already the selected one. For example, with busy selected and
	 * away tapped, the loop unticks busy, away is ticked and stored in selectedCheck, and the
	 * label shows away's text with the away icon. An id that matches no check returns before
	 * anything changes.
	 */
	private void selectStatus(int id) {
		int resId;
		CheckedTextView[] cheks = new CheckedTextView[] { availableCheck, busyCheck, awayCheck, offlineCheck };
		CheckedTextView target;
		switch (id) {
			case R.id.ims_status_available_chek:
				target = availableCheck;
				presenceStatus = "available";
				resId = android.R.drawable.presence_online;
				break;
			case R.id.ims_status_busy_chek:
				target = busyCheck;
				presenceStatus = "busy";
				resId = android.R.drawable.presence_busy;
				break;
			case R.id.ims_status_away_chek:
				target = awayCheck;
				presenceStatus = "away";
				resId = android.R.drawable.presence_away;
				break;
			case R.id.ims_status_offline_chek:
				target = offlineCheck;
				presenceStatus = "closed";
				resId = android.R.drawable.presence_offline;
				break;
			default:
				return;
		}
		for (int i = 0; i < 4; i++) {
			if (cheks[i] == target) {
				continue;
			}
			if (target.getId() == cheks[i].getId()) {
				continue;
			}
			if (cheks[i].isChecked()) {
				cheks[i].toggle();
			}
		}
		if (selectedCheck != target) {
			target.toggle();
			selectedCheck = target;
		}
		currentStateText.setText(target.getText().toString());
		currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id != R.id.ims_status_layout) {
			selectStatus(arg0.getId());
			publishStatus();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setTitle(R.string.set_status);
			final EditText input = new EditText(getActivity());
			input.setText(noteText.getText().toString());
			// The note is limited to 500 characters.
			input.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(500) });
			input.setSelection(input.getText().toString().length());
			alert.setView(input);
			// OK copies the edited note into noteText and publishes it with the current state
			// unchanged.
			alert.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					noteText.setText(input.getText().toString());
					publishStatus();
				}
			});

			alert.setNegativeButton(R.string.cancel, new NoOpCancelListener());
			AlertDialog dialog = alert.create();
			dialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	public final void onDestroyView() {
		LocalBroadcaster.getInstance(getActivity()).unregisterReceiver(null);
		super.onDestroyView();
	}

	/**
	 * commit writes the preferences synchronously, before the broadcast, so anything reacting to
	 * the "changestatus" broadcast reads the new state and note. The note is then shown again with
	 * its smileys rendered.
	 */
	public final void publishStatus() {
		presenceNote = noteText.getText().toString();
		preferences.edit().putString("presence_note", presenceNote).putString("presence_status", presenceStatus)
				.commit();
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("changestatus", new String[0]);
		LocalBroadcaster.getInstance(getActivity()).sendBroadcast(intent);
		noteText.setTextKeepState(SmileyParser.replaceSmileys(getActivity(), presenceNote));
		Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
	}

}
