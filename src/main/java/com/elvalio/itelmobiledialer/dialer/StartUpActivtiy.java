/*
 * Startup screen that gets runtime permissions before anything else. onCreate and every retry go
 * through startPermissionFlow, which builds a fresh PermissionsListener. On Android 13 and later
 * it hands the request to Api33PermissionHelper with a StartUpRetryListener; on older versions it
 * shows a rationale dialog unless the permissions are already held. A grant leads to
 * requestAllPermissions, which asks Dexter for a fixed set of seven permissions and reports to the
 * stored listener, while a denial starts the flow again.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.iftalab.runtimepermission.AllowPermissionClickListener;
import com.iftalab.runtimepermission.checker.Api33PermissionHelper;
import com.iftalab.runtimepermission.checker.RuntimePermissionHelper;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.elvalio.mobiledialerplus.R;

import permissiondialog.CancelClickListener;
import permissiondialog.PermissionResultListener;

public class StartUpActivtiy extends AppCompatActivity {

    public static final int PLACEHOLDER = 0;

    /**
     * Replaced on each startPermissionFlow call; requestAllPermissions reads it, so it must be set
     * before a grant is handled.
     */
    private MultiplePermissionsListener permissionListener;

    /**** Methods and Listeners *****************************************/

    final void showPermissionRationale(){

        // Path for versions before 13: when the helper reports that the permissions are already
        // held, the dialog is skipped and the Dexter request follows at once.
        RuntimePermissionHelper e = RuntimePermissionHelper.getInstance(this);
        // One listener is shared by the dialog buttons and the fallback request: a grant moves on
        // to the Dexter check, and a denial restarts the whole flow.
        PermissionResultListener listner = new PermissionResultListener() {
            @Override
            public void onGranted() {
                StartUpActivtiy.requestAllPermissions(StartUpActivtiy.this);
            }

            @Override
            public void onDenied() {
                getString(R.string.app_permission_message_denied);
                startPermissionFlow();
            }
        };

        if (e.hasPermissions()){
            listner.onGranted();
        }
        else {

            try {
                // Custom dialog that can't be cancelled and has a transparent window background,
                // so only the inflated layout is visible.
                AlertDialog dialog = new AlertDialog.Builder(this).create();

                View dialgoView = LayoutInflater.from(this).inflate(R.layout.activity_permission_dialog_layout,null);

                dialog.setView(dialgoView);
                try {
                    Drawable appIcon = getPackageManager().getApplicationIcon(getPackageName());
                    dialgoView.findViewById(R.id.icon).setBackground(appIcon);
                } catch (PackageManager.NameNotFoundException e1) {
                    // If the app icon can't be resolved, the message gets full width with zero
                    // margins, and the icon is hidden but keeps its space because it is INVISIBLE
                    // rather than GONE.
                    e1.printStackTrace();

                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Setting the margin
                    params.setMargins(0, 0, 0, 0);

                    // Setting the parameters
                    dialgoView.findViewById(R.id.message).setLayoutParams(params);

                    dialgoView.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
                }
                ((TextView) dialgoView.findViewById(R.id.message)).setMovementMethod(new ScrollingMovementMethod());
                ((TextView) dialgoView.findViewById(R.id.message)).setText("We need to access your phonebook to show contacts for calling and showing name and other information in " +
                        "app. We also need some other permissions.");
                // The allow button gets the helper, the dialog, this activity and the listener;
                // the cancel button gets only the dialog and the listener.
                dialgoView.findViewById(R.id.allowPermission).setOnClickListener(new AllowPermissionClickListener(e, dialog, this, listner));
                dialgoView.findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(dialog, listner));
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.show();


            } catch (Exception e1) {

                // Any failure while building or showing the dialog falls back to requesting
                // permissions through the helper directly, with the same listener.
                e1.printStackTrace();

                e.requestPermissions(this, listner);
            }
        }
    }

    /**
     * Results of the seven-permission check go to permissionListener, so startPermissionFlow must
     * have run first for the current listener to receive them.
     */
    static void requestAllPermissions(StartUpActivtiy startUpActivtiy){

        Dexter.withActivity(startUpActivtiy).withPermissions(
                "android.permission.GET_ACCOUNTS",
                "android.permission.RECEIVE_BOOT_COMPLETED",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE",
                "android.permission.RECORD_AUDIO"
        ).withListener(startUpActivtiy.permissionListener).check();


    }

    /**** Overrides *****************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_activity);

        startPermissionFlow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the activity started with request code 1037 restarts the permission flow,
        // whatever the result code.
        if (requestCode == 1037){
            getString(R.string.app_permission_message_denied);
            startPermissionFlow();
        }
    }

    final void startPermissionFlow(){

        Object[] objects = {};

        Log.i("StartUpActivtiy", String.format("Called to start application", objects));

        // A new listener on each call, so every retry reports to a fresh PermissionsListener.
        permissionListener = new PermissionsListener(this);

        // TIRAMISU is API level 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){

            Api33PermissionHelper permissionFormHelper = Api33PermissionHelper.create(this);

            permissionFormHelper.request(this, new StartUpRetryListener(this));
        }else {

            showPermissionRationale();
        }
    }

}
