package com.elvalio.itelmobiledialer.mobilemoney;

final class BalanceInfo {

	public String balanceStatus = "";
	public String statusMessage = "";
	public String orgCost = "";
	public String smsCost = "";
}
