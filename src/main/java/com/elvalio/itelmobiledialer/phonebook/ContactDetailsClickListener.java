package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opens ShowDetailsActivityNew for one contact. The number travels under the "name" key, the same
 * key the favourites list uses for the display name.
 */
final class ContactDetailsClickListener implements View.OnClickListener {

    final ContactViewFragment.ContactAdapter fragment;
    final long id;
    final String number;

    ContactDetailsClickListener(ContactViewFragment.ContactAdapter fragment, String number, long id) {
        this.fragment = fragment;
        this.number = number;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("name", number);
        bundle.putLong("_id", id);
        Intent obj = new Intent(fragment.outerFragment.getActivity(), ShowDetailsActivityNew.class);
        obj.putExtras(bundle);
        fragment.outerFragment.startActivity(obj);
    }
}
