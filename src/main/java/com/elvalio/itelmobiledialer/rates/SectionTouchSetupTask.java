/*
 * Runs once, after the fragment's delayed post, and attaches the strip's touch listener using the
 * measured per-letter height.
 */
package com.elvalio.itelmobiledialer.rates;

public final class SectionTouchSetupTask implements Runnable {
    public final RatesFragment fragment;
    public final String[] sections;

    public SectionTouchSetupTask(RatesFragment fragment, String[] sections) {
        this.fragment = fragment;
        this.sections = sections;
    }

    @Override
    public final void run() {
        RatesFragment fragment = this.fragment;
        // Integer division: 530 px over 26 letters gives 20 px, so touches in the last 10 px map
        // to index 26 and are ignored.
        int sectionHeight = fragment.sectionIndex.getMeasuredHeight() / sections.length;
        fragment.sectionIndex.setOnTouchListener(new SectionTouchListener(fragment, sectionHeight, sections));
    }
}
