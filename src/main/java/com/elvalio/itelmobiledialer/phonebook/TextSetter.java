/*
 * Runnable that sets a fixed text on a TextView; ContactViewFragment posts it with a short delay,
 * and any exception from setText is printed, not thrown.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.widget.TextView;

final class TextSetter implements Runnable {
    final TextView v;
    final String t;

    TextSetter(TextView view, String text) {
        v = view;
        t = text;
    }

    @Override
    public void run() {
        try {
            v.setText("" + t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
