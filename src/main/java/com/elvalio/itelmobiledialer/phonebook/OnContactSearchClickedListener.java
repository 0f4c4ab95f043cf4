/*
 * Callback taking search text; being Serializable lets an instance travel as a Bundle extra.
 */
package com.elvalio.itelmobiledialer.phonebook;

import java.io.Serializable;

public interface OnContactSearchClickedListener extends Serializable {
	void onContactSearchClicked(String number);
}
