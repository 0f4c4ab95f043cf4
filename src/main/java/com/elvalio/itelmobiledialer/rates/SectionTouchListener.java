/*
 * Forwards every touch on the letter strip to RatesFragment.handleSectionTouch, along with the
 * per-letter height and the letters fixed when SectionTouchSetupTask created it.
 */
package com.elvalio.itelmobiledialer.rates;

import android.view.MotionEvent;
import android.view.View;

public final class SectionTouchListener implements View.OnTouchListener {
    public final RatesFragment fragment;
    public final int sectionHeight;
    public final String[] sections;

    public SectionTouchListener(RatesFragment fragment, int sectionHeight, String[] sections) {
        this.fragment = fragment;
        this.sectionHeight = sectionHeight;
        this.sections = sections;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        RatesFragment fragment = this.fragment;
        int sectionHeight = this.sectionHeight;
        String[] sections = this.sections;
        RatesFragment.handleSectionTouch(fragment, sectionHeight, sections, event);
        // Returning false leaves the event unconsumed, so the strip's own touch handling still
        // runs after this listener.
        return false;
    }
}
