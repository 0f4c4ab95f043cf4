package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialerplus.R;

import app.dialer.db.CallLogDatabase;

import java.util.ArrayList;

/**
 * Lets the user tick people: the phone numbers of the device contacts or, with a "groupid" extra,
 * that group's members. OK returns the ticked numbers as "selectednumbers" with the typed
 * "groupname" (the name field shows only with "showgroupname"); nothing ticked returns
 * RESULT_CANCELED.
 */
public class IMSPeopleSelectionActivity extends Activity implements View.OnClickListener {
    private final ArrayList<String> numbers = new ArrayList<String>();
    private ListView peopleList;
    private EditText groupNameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection_layout);
        CallLogDatabase chatStore = CallLogDatabase.getInstance(this);
        ArrayList<String> labels = new ArrayList<String>();
        String groupId = getIntent().getStringExtra("groupid");
        if (groupId != null) {
            for (String number : chatStore.getGroupMembers(groupId)) {
                String name = ContactNameResolver.getContactName(this, number);
                numbers.add(number);
                labels.add(name == null || name.equals("") ? number : name + "\n" + number);
            }
        } else {
            Cursor c = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
                    null, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            while (c != null && c.moveToNext()) {
                numbers.add(chatStore.normalizeNumber(c.getString(1)));
                labels.add(c.getString(0) + "\n" + c.getString(1));
            }
            if (c != null) c.close();
        }
        peopleList = (ListView) findViewById(android.R.id.list);
        peopleList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        peopleList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        groupNameInput = (EditText) findViewById(R.id.editTextGroupName);
        groupNameInput.setVisibility(getIntent().getBooleanExtra("showgroupname", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.buttonOK).setOnClickListener(this);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonOK) {
            ArrayList<String> selected = new ArrayList<String>();
            SparseBooleanArray checked = peopleList.getCheckedItemPositions();
            for (int i = 0; i < numbers.size(); i++) {
                if (checked.get(i)) selected.add(numbers.get(i));
            }
            if (!selected.isEmpty()) {
                Intent data = new Intent();
                data.putStringArrayListExtra("selectednumbers", selected);
                data.putExtra("groupname", groupNameInput.getText().toString());
                setResult(RESULT_OK, data);
            }
        }
        finish();
    }
}
