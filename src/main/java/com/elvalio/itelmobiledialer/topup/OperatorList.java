/*
 * Parsed operator list: the currency, the operators in message order and a parallel list whose
 * entry i holds the amounts for operator i.
 */
package com.elvalio.itelmobiledialer.topup;

import java.util.ArrayList;

final class OperatorList {
	public String currency = "";
	public ArrayList<TopUpItem> operators = new ArrayList<TopUpItem>();
	public ArrayList<ArrayList<TopUpItem>> amountsByOperator = new ArrayList<ArrayList<TopUpItem>>();
}
