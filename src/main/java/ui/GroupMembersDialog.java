package ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

/**
 * Lists the members of a group under its name: the contact name where one is saved, else the
 * number.
 */
public class GroupMembersDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] numbers = getArguments().getStringArray("numbersArray");
        String[] names = new String[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            String name = ContactNameResolver.getContactName(getActivity(), numbers[i]);
            names[i] = name == null || name.equals("") ? numbers[i] : name;
        }
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("groupname"))
                .setItems(names, null).setPositiveButton(R.string.ok_button, null).create();
    }
}
