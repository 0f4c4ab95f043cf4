/*
 * Click listener that closes the AlertDialog given at construction, so whichever view it is
 * attached to dismisses that dialog.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.AlertDialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener
{
    final AlertDialog dialog;
    DialogDismissListener(AlertDialog dialog)
    {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
