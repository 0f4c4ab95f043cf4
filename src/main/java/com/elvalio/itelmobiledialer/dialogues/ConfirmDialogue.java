/*
 * Shows a title-less, dialog-styled screen whose texts, buttons and optional phone-number list are
 * chosen by the "Action" string extra, then returns the user's choice to the caller as an activity
 * result. onCreate reads the extras, builds a single-choice number list when one is supplied,
 * wires both buttons and fills the texts. The positive button writes a "Return Action" extra, plus
 * "Operator Code" or "NumberPicked" where they apply, into resultIntent and finishes with
 * RESULT_OK. checkState is shared by the list adapter, which keeps at most one entry true, and the
 * positive button, which reads the first true entry.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ConfirmDialogue extends Activity {

	private TextView messageView;
	private TextView detailView;
	private TextView negativeButton;
	private TextView positiveButton;
	private Bundle extras;
	private Intent resultIntent;

	private EditText operatorCodeInput;

	private ListView phoneno;
	/**
	 * Holds one flag per entry in phoneNumbers, in the same order. The NumberListAdapter
	 * constructor fills it with false, so the list must already be trimmed when the adapter is
	 * built.
	 */
	private ArrayList<Boolean> checkState;
	private List<String> phoneNumbers = null;
	/**
	 * Holds the entry taken from the head of the supplied list; the pick actions show it as the
	 * title when it is not empty.
	 */
	private String firstNumber = "";
	private NumberListAdapter adapter;
	private Bundle phoneNumberList;
	/**
	 * Holds the number found on a positive click; an empty string means nothing has been chosen
	 * yet.
	 */
	private String numberSelected = "";

	/**
	 * When true, a positive click sets the result and finishes. It becomes false when the operator
	 * code is empty or no number is ticked, which keeps the screen open for another try.
	 */
	private boolean canReturn;

	public ConfirmDialogue() {
		phoneNumbers = null;
		firstNumber = "";
		resultIntent = new Intent();
		canReturn = true;
		checkState = new ArrayList<Boolean>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rounded_corner_dialog_layout);

		// A transparent window background leaves only the background drawn by the layout itself
		// visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		messageView = (TextView) findViewById(R.id.dialog_message_textview);
		detailView = (TextView) findViewById(R.id.dialog_confirm_textview);
		operatorCodeInput = (EditText) findViewById(R.id.operator_code);
		phoneno = (ListView) findViewById(R.id.phoneno);

		extras = getIntent().getExtras();

		// "PhoneList" must hold at least one entry, or get(0) throws. For example, [title, "0123",
		// "0456"] shows title as the heading and two selectable rows.
		if (getIntent().hasExtra("ListOfNumbers")) {
			phoneNumberList = getIntent().getBundleExtra("ListOfNumbers");
			if (phoneNumbers == null)
				phoneNumbers = new LinkedList<String>();
			phoneNumbers = (List<String>) phoneNumberList.getSerializable("PhoneList");
			// the first entry is the contact's title, the rest are the numbers to pick from
			firstNumber = phoneNumbers.get(0);
			// The head is removed before the adapter is built, so row positions and checkState
			// indices line up with the remaining numbers.
			phoneNumbers.remove(0);
			adapter = new NumberListAdapter(this, phoneNumbers);
			phoneno.setVisibility(View.VISIBLE);
			phoneno.setAdapter(adapter);
		}
		negativeButton = (TextView) findViewById(R.id.dialog_negetive_textview);
		// Every branch reads the "Action" extra with equals, so the extra must be present; a
		// missing extra or a null bundle throws here.
		if (extras.get("Action").equals("ConnectToNetworkAlert")) {
			negativeButton.setText(R.string.network_dialog_work_offlie);
		} else if (extras.get("Action").equals("OperatorCodeAlert")) {
			negativeButton.setVisibility(View.GONE);
		} else if (extras.get("Action").equals("PickFromMultipleContactsForText")
				|| extras.get("Action").equals("PickFromMultipleContactsForInvite")
				|| extras.get("Action").equals("PickFromMultipleContactsForCall")
				|| extras.get("Action").equals("PickFromMultipleContactsForAjuraNumber")) {
			negativeButton.setText(R.string.cancel);
		} else if (extras.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
			negativeButton.setVisibility(View.GONE);
		}

		// Every path ends in finish() without setResult, so the caller receives the default
		// cancelled result.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (extras.get("Action").equals("ConnectToNetworkAlert")) {
					Intent intent = new Intent();
					intent.putExtra("Return Action", "ConnectToNetworkAlert_WorkOffline");
				} else if (extras.get("Action").equals("SignUpPinAlert")
						|| extras.get("Action").equals("SignUpConfirmAlert")) {
					Intent intent = new Intent();
					intent.putExtra("Return Action", "ResetNumberView");
				}
				finish();
			}
		});

		positiveButton = (TextView) findViewById(R.id.dialog_positive_textview);
		if (extras.get("Action").equals("ConnectToNetworkAlert")) {
			positiveButton.setText(R.string.network_dialog_connect);
		} else if (extras.get("Action").equals("OperatorCodeAlert")
				|| extras.get("Action").equals("PickFromMultipleContactsForText")
				|| extras.get("Action").equals("PickFromMultipleContactsForInvite")
				|| extras.get("Action").equals("PickFromMultipleContactsForCall")
				|| extras.get("Action").equals("PickFromMultipleContactsForAjuraNumber")
				|| extras.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
			positiveButton.setText(R.string.ok_button);
		}
		// Each action adds its own "Return Action" value. Only the operator-code and pick actions
		// can block closing, by setting canReturn to false.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (extras.get("Action").equals("Exit")) {
					resultIntent.putExtra("Return Action", "Exit");
				} else if (extras.get("Action").equals("CredentialAlert")) {
					resultIntent.putExtra("Return Action", "CredentialAlert");
				} else if (extras.get("Action").equals("ConnectToNetworkAlert")) {
					resultIntent.putExtra("Return Action", "ConnectToNetworkAlert_Connect");
				} else if (extras.get("Action").equals("OperatorCodeAlert")) {
					// An empty code leaves the screen open, and the next click re-checks the
					// field.
					if (operatorCodeInput.getText().toString().length() > 0) {
						resultIntent.putExtra("Return Action", "OperatorCodeAlert");
						resultIntent.putExtra("Operator Code", operatorCodeInput.getText().toString());
						if (!canReturn)
							canReturn = true;
					} else
						canReturn = false;
				} else if (extras.get("Action").equals("SignUpPinAlert")) {
					resultIntent.putExtra("Return Action", "SignUpPinAlert");
				} else if (extras.get("Action").equals("SignUpConfirmAlert")) {
					resultIntent.putExtra("Return Action", "SignUpConfirmAlert");
				} else if (extras.get("Action").equals("ConfirmBuyAjuraNumberDID")) {
					resultIntent.putExtra("Return Action", "ConfirmBuyAjuraNumberDID");
				} else if (extras.get("Action").equals("PickFromMultipleContactsForText")
						|| extras.get("Action").equals("PickFromMultipleContactsForInvite")
						|| extras.get("Action").equals("PickFromMultipleContactsForCall")
						|| extras.get("Action").equals("PickFromMultipleContactsForAjuraNumber")
						|| extras.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
					// Only the first ticked index is used, which is the only one, because the row
					// listener clears all the others.
					for (int i = 0; i < checkState.size(); i++) {
						if (checkState.get(i)) {
							numberSelected = phoneNumbers.get(i);
							break;
						}
					}
					// If no row is ticked, numberSelected stays empty and the screen stays open.
					if (numberSelected.length() != 0) {
						canReturn = true;
						if (extras.get("Action").equals("PickFromMultipleContactsForText")) {
							resultIntent.putExtra("Return Action", "PickFromMultipleContactsForText");
						} else if (extras.get("Action").equals("PickFromMultipleContactsForInvite")) {
							resultIntent.putExtra("Return Action", "PickFromMultipleContactsForInvite");
						} else if (extras.get("Action").equals("PickFromMultipleContactsForCall")) {
							resultIntent.putExtra("Return Action", "PickFromMultipleContactsForCall");
						} else if (extras.get("Action").equals("PickFromMultipleContactsForAjuraNumber")) {
							resultIntent.putExtra("Return Action", "PickFromMultipleContactsForAjuraNumber");
						}else if (extras.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
							resultIntent.putExtra("Return Action", "PickFromMultipleContactsForMultipleLineNumbers");
						}
						resultIntent.putExtra("NumberPicked", numberSelected);
					} else {
						canReturn = false;
					}
				}
				// For actions with no branch above, canReturn stays true and the result is
				// RESULT_OK with no "Return Action" extra.
				if (canReturn) {
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			}
		});

		// The code field is hidden unless the action asks for it.
		if (extras.get("Action").equals("OperatorCodeAlert")) {
			operatorCodeInput.setVisibility(View.VISIBLE);
		}

		if (extras != null) {
			if (extras.get("Action").equals("Exit")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.exit_title);
				detailView.setVisibility(View.VISIBLE);
				detailView.setText(R.string.exit_confirmation);
			} else if (extras.get("Action").equals("ConnectToNetworkAlert")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.network_dialog_title);
				detailView.setVisibility(View.VISIBLE);
				detailView.setText(R.string.network_dialog_content);
			} else if (extras.get("Action").equals("CredentialAlert")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.empty_credential_title);
				detailView.setVisibility(View.VISIBLE);
				detailView.setText(R.string.empty_credential_alert);
			} else if (extras.get("Action").equals("OperatorCodeAlert")) {
				detailView.setVisibility(View.VISIBLE);
				detailView.setText(R.string.operator_code);
			} else if (extras.get("Action").equals("SignUpPinAlert")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.continue_button);
				detailView.setVisibility(View.VISIBLE);
				// The "Number" extra is concatenated as it is, so a missing extra prints as
				// "null".
				detailView.setText("System will call to " + extras.get("Number") + " and you will hear your "
						+ getString(R.string.app_name) + " account password through IVR. Do you want to continue?");
			} else if (extras.get("Action").equals("SignUpConfirmAlert")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(R.string.continue_button);
				detailView.setVisibility(View.VISIBLE);
				detailView.setText("System will SMS your " + getString(R.string.app_name) + " account password to "
						+ extras.get("Number") + ". Do you want to continue?");
			} else if (extras.get("Action").equals("PickFromMultipleContactsForText")
					|| extras.get("Action").equals("PickFromMultipleContactsForInvite")
					|| extras.get("Action").equals("PickFromMultipleContactsForCall")
					|| extras.get("Action").equals("PickFromMultipleContactsForAjuraNumber")){
				// The title is shown only when the removed head entry is non-empty.
				if (firstNumber.length() > 0) {
					messageView.setVisibility(View.VISIBLE);
					messageView.setText(firstNumber);
				}
				detailView.setVisibility(View.VISIBLE);
				detailView.setText("Please select a number from the list.");
			}else if (extras.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(getString(R.string.multiple_line_number_dialogue_title));
				detailView.setVisibility(View.VISIBLE);
				detailView.setText("Please select a number you want to subscribe.");
			}
			else if (extras.get("Action").equals("ConfirmBuyAjuraNumberDID")) {
				messageView.setVisibility(View.VISIBLE);
				// The cost extra is inserted unformatted; a missing value prints as "null".
				String message = "This Ajura number will cost "+extras.getString("AjuraNumberCost")+" per month.";
				messageView.setText(message);
				detailView.setVisibility(View.VISIBLE);
				detailView.setText("Do you want to continue?");
			}

		}

		// Android requires super.onCreate to be called; here it runs after all setup.
		super.onCreate(savedInstanceState);

	}

	/**
	 * Renders each number with a checkbox and keeps checkState so that at most one number is
	 * ticked.
	 */
	private class NumberListAdapter extends ArrayAdapter<String> {

		public NumberListAdapter(Context context, List<String> phoneNumbers) {
			super(context, R.layout.multiple_number_row, phoneNumbers);
			// One false flag is appended per number. A second adapter built over the same list
			// would append a second set of flags.
			for (int i = 0; i < phoneNumbers.size(); i++) {
				checkState.add(false);
			}
		}

		@Override
		public View getView(final int position, View cv, ViewGroup parent) {
			NumberRowHolder holder;
			// A recycled row reuses its cached holder, so the views are looked up only once per
			// inflated row.
			if (cv == null) {
				LayoutInflater inflater = getLayoutInflater();
				cv = inflater.inflate(R.layout.multiple_number_row, parent, false);
				holder = new NumberRowHolder();
				holder.phoneView = (TextView) cv.findViewById(R.id.phone_number);
				holder.checkBox = (CheckBox) cv.findViewById(R.id.item_select);

				cv.setTag(holder);
			} else {
				holder = (NumberRowHolder) cv.getTag();
			}

			holder.phoneView.setText(getItem(position));
			// Strips every non-digit character; for example, "(012) 345-67" becomes "01234567".
			holder.digits = getItem(position).replaceAll("\\D", "");

			// The listener is replaced on every bind, so its captured position always matches the
			// row currently shown.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The tag sits on the row root, so the checkbox must be a direct child of it.
					View parent = (View) buttonView.getParent();
					NumberRowHolder viewHolder = (NumberRowHolder) parent.getTag();
					int getPosition = position;
					final NumberListAdapter listAdapter = NumberListAdapter.this;

					// only one number can be checked at a time
					if (isChecked && !numberSelected.equals(viewHolder.digits)) {
						checkState.set(getPosition, true);

						for (int i = 0; i < checkState.size(); i++) {
							if (i != getPosition)
								checkState.set(i, false);
						}
						// Redrawing makes the other rows rebind with their cleared flags, so their
						// checkboxes show as unticked.
						listAdapter.notifyDataSetChanged();
					} else {
						checkState.set(getPosition, false);
					}

				}
			});

			// The listener is set before setChecked, so any change this call triggers is recorded
			// against this row's position.
			holder.checkBox.setChecked(checkState.get(position));
			return cv;
		}

	}

	/**
	 * Caches a row's views and the digits-only form of its number.
	 */
	static final class NumberRowHolder {
		TextView phoneView;
		String digits;
		CheckBox checkBox;
	}

	@Override
	public void onBackPressed() {

		// For the operator-code and network alerts, Back does not cancel. It returns RESULT_OK
		// with "Return Action" set to "Exit". Every other action uses the default Back, which
		// finishes without setting a result.
		if (!extras.get("Action").equals("OperatorCodeAlert") && !extras.get("Action").equals("ConnectToNetworkAlert"))
			super.onBackPressed();
		else {
			resultIntent.putExtra("Return Action", "Exit");
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

}
