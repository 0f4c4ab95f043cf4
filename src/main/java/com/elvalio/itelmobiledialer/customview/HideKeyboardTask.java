/*
 * Hides the soft keyboard for the given NumberView's window, using the input method manager that
 * the view obtained in its constructor; NumberView's touch handler posts it with a short delay.
 */
package com.elvalio.itelmobiledialer.customview;

public final class HideKeyboardTask implements Runnable {
    public final NumberView numberView;
    public HideKeyboardTask(NumberView numberView1) {
        numberView = numberView1;
    }

    @Override
    public final void run() {
        numberView.inputMethodManager.hideSoftInputFromWindow(numberView.getWindowToken(), 0);
    }
}
