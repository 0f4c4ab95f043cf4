/*
 * One transaction's top-up id, status id and status message, each empty until set.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

final class TransactionInfo {

	public String topUpId = "";
	public String statusId = "";
	public String statusMessage = "";

	public TransactionInfo() {
		super();
	}
}
