package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;

/**
 * The call screen. Only a shell for now: its screen, controls and listeners come with the calls issue. It exists so
 * that DialerService, the call notifications and the incoming-call prompt can name it.
 */
public class CallFrameGUIActivity extends Activity {
    /**
     * True while the call screen is shown; RootActivity then brings it back to the front.
     */
    public static boolean active;
}
