package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialerplus.R;

/**
 * Shows the DTMF pad icon when the drawer closes.
 */
final class DtmfDrawerListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {

    final CallFrameGUIActivity activity;

    DtmfDrawerListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override // com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer.OnDrawerCloseListener
    public final void onDrawerClosed() {
        this.activity.dialpadButton.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
    }
}
