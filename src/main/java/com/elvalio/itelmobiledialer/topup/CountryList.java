/*
 * Parsed country list response: its password and the countries in message order, indexed by
 * country spinner position.
 */
package com.elvalio.itelmobiledialer.topup;

import java.util.ArrayList;

final class CountryList {
	public String password = "";
	public ArrayList<TopUpItem> countries = new ArrayList<TopUpItem>();
}
