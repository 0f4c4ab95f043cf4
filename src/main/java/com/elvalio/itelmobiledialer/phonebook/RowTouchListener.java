/*
 * Copies each row touch position into ContactViewFragment's static fields and returns false, so
 * the row's normal click handling still runs.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

final class RowTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        ContactViewFragment.rowTouchX = event.getX();
        ContactViewFragment.rowTouchY = event.getY();

        return false;
    }

}
