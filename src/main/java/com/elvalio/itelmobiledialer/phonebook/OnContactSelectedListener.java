package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * Implemented by the host activity; the bundle carries "name" and "_id".
 */
public interface OnContactSelectedListener {
	public void onContactSelected(Bundle bundle);
}
