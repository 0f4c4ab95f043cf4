package com.elvalio.itelmobiledialer.topup;

/**
 * Filled from an amount response; fields stay empty when the response leaves them out.
 */
final class AmountResponse {
	public String balance = "";
	public String statusMessage = "";
	public String orgCost = "";
	public String topUpAmount = "";
	public String systemCurrency = "";
}
