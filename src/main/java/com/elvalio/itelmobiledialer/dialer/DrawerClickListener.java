package com.elvalio.itelmobiledialer.dialer;

import android.util.Log;
import android.view.View;

final class DrawerClickListener implements View.OnClickListener {
    final CallFrameGUIActivity activity;

    DrawerClickListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Log.d("CallFrameGUIActivity", "mDrawer");
        CallFrameGUIActivity callFrameGUIActivity = this.activity;
        if (callFrameGUIActivity.drawerToggle.isChecked()) {
            Log.d("CallFrameGUIActivity", "isChecked");
            // Checked means the dialpad is VISIBLE. Unchecked means GONE, which also removes the
            // view's space from the layout.
            callFrameGUIActivity.dialpadView.setVisibility(View.VISIBLE);
        } else {
            Log.d("CallFrameGUIActivity", "not isChecked");
            callFrameGUIActivity.dialpadView.setVisibility(View.GONE);
        }
        // performClick runs the dialpad button's own click handling after the visibility has been
        // set.
        callFrameGUIActivity.dialpadButton.performClick();
    }
}
