// Stand-in for the permission dialog's cancel button listener of the iftalab runtime-permission
// library: it closes the dialog and reports the permissions as denied.
package permissiondialog;

import android.app.Dialog;
import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final PermissionResultListener listener;

    public CancelClickListener(Dialog dialog, PermissionResultListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        listener.onDenied();
    }
}
