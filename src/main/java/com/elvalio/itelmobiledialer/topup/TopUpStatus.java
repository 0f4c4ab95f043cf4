/*
 * Holds one top-up result or status entry as text; each field starts empty, so absent tags read as
 * empty strings.
 */
package com.elvalio.itelmobiledialer.topup;

final class TopUpStatus {
	public String topUpId = "";
	public String statusId = "";
	public String statusType = "";
	public String statusMessage = "";
}
