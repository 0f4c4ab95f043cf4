/*
 * Holds a bank list reply: a currency and operator names, where topUpNames.get(n) holds the top-up
 * names of operatorNames.get(n).
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import java.util.ArrayList;

final class BankInfo {

	public String currency = "";
	public ArrayList<String> operatorNames = new ArrayList<String>();
	public ArrayList<ArrayList<String>> topUpNames = new ArrayList<ArrayList<String>>();

	public BankInfo() {
		super();
	}
}
