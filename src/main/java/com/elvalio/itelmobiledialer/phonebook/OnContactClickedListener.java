package com.elvalio.itelmobiledialer.phonebook;

/**
 * Implemented by the parent fragment of ShowFavoriteFragment.
 */
public interface OnContactClickedListener {
	public void onContactClicked();
}
