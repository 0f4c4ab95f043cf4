package com.elvalio.itelmobiledialer.rates;

import com.fentavik.Fentavik;

/**
 * Holds the fragment so the Fentavik callback can reach it.
 */
public final class RateSectionListener implements Fentavik.LetterListener {
    public final RatesFragment fragment;

    public RateSectionListener(RatesFragment fragment) {
        this.fragment = fragment;
    }
}
