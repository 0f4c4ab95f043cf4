/*
 * Click listener that opens the auto-update URL from SIPProvider.U() in a VIEW intent. It then
 * logs an analytics event carrying the mandatory flag, and dismisses the dialog only when the
 * update is not mandatory, so a mandatory-update dialog stays open.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class UpdateLinkListener implements View.OnClickListener
{
    final Activity activity;
    final AlertDialog dialog;
    UpdateLinkListener(Activity activity, AlertDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v)
    {
        Intent intent1=new Intent("android.intent.action.VIEW");
        intent1.setData(Uri.parse(SIPProvider.U().autoUpdateUrl.toString()));
        activity.startActivity(intent1);
        AnalyticsLogger.getInstance(activity).logEvent("update_link_prov_clicked",
                new EventParam("mandatory_update", ""+SIPProvider.U().mandatoryAutoUpdate));
        if(!SIPProvider.U().mandatoryAutoUpdate)
        	dialog.dismiss();
    }
}
