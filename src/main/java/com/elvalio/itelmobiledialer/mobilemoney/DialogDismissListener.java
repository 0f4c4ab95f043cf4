package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * Dismisses the error dialog. reloadActivity is always false here, so handleConnectionLost is
 * never called from this class.
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
	
	final MoneyTransferInputFragment fragment;
	final boolean reloadActivity;
	
	
	DialogDismissListener(MoneyTransferInputFragment fragment){
		this.fragment = fragment;
		this.reloadActivity = false;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		if(reloadActivity){
			((MoneyTransferActivity)fragment.getActivity()).handleConnectionLost();
		}
	}		
}
