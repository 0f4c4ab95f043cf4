package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialerplus.R;

/**
 * The message dialog the service opens for a refused sign-in, a call limit and a pushed message. It shows the
 * message under a title chosen by its type, with OK, and an update button when a link comes with it. Closing the
 * dialog closes the activity.
 */
public class DialogActivity extends Activity {
    public enum DialogType {SIP_REGISTRATION_ERROR_MSG, CALL_LIMIT_EXCEED, MESSAGE_FROM_FCM}

    /**
     * Ordinal of the DialogType last shown.
     */
    public static int dialogType;
    String updateLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogType type = (DialogType) getIntent().getSerializableExtra("KEY_DIALOG_TYPE");
        dialogType = type.ordinal();
        updateLink = getIntent().getStringExtra("KEY_DIALOG_LINK");
        View view = getLayoutInflater().inflate(R.layout.dialog_activity, null);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(getIntent().getStringExtra("KEY_DIALOG_MESSAGE"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setView(view)
                .setPositiveButton(R.string.ok_button, null);
        if (type == DialogType.SIP_REGISTRATION_ERROR_MSG) {
            builder.setTitle(R.string.registration_refused_title);
        } else if (type == DialogType.CALL_LIMIT_EXCEED) {
            builder.setTitle(R.string.call_limit_title);
        } else {
            builder.setTitle(getIntent().getStringExtra("KEY_DIALOG_TITLE"));
        }
        if (updateLink != null) {
            builder.setNeutralButton(R.string.update_button, new UpdateLinkListener(this));
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }
}
