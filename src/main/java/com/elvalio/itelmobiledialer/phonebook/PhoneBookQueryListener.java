package com.elvalio.itelmobiledialer.phonebook;

import android.text.TextUtils;
import android.util.Log;
import android.widget.SearchView;

final class PhoneBookQueryListener implements SearchView.OnQueryTextListener {

    final PhoneBookFrargment phoneBookFragment;

    PhoneBookQueryListener(PhoneBookFrargment phoneBookFragment) {
        this.phoneBookFragment = phoneBookFragment;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        Log.d("PhoneBookFragment", "TextWatcher :searchView.setOnQueryTextListener:" + newText);

        // An empty query is normalised to null before it is compared with the stored query.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        String mCurFilter = phoneBookFragment.query;
        // Unchanged queries return true without forwarding, so the visible list is not reloaded.
        if (mCurFilter == null && newFilter == null) {
            return true;
        }
        if (mCurFilter != null && mCurFilter.equals(newFilter)) {
            return true;
        }
        mCurFilter = newFilter;
        // The shared query is updated before forwarding. The text is forwarded to the fragment of
        // the current page: page 0 is all contacts, any other page is favourites.
        phoneBookFragment.query = mCurFilter;
        OnContactSearchClickedListener fragment = (phoneBookFragment.viewPager.getCurrentItem() == 0) ? phoneBookFragment.contactViewFragment : phoneBookFragment.favoriteFragment;
        fragment.onContactSearchClicked(newText);
        // Returning false leaves the SearchView to apply its default handling.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }
}
