package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialerplus.R;

/**
 * Shows the checked dialpad icon when the drawer opens.
 */
final class DialpadDrawerListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {

    final CallFrameGUIActivity activity;

    DialpadDrawerListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override // com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer.OnDrawerOpenListener
    public final void onDrawerOpened() {
        this.activity.dialpadButton.setImageResource(R.drawable.ic_callframe_dialpad_checked);
    }
}
