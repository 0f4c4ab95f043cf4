package com.elvalio.itelmobiledialer.util;

import android.view.View;

/**
 * Shows or hides a row's expandable panel.
 */
public final class ExpandCollapseUtil {

    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }
}
