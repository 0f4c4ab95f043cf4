package com.elvalio.itelmobiledialer.rates;

import com.fentavik.Fentavik;

/**
 * Holds the fragment so the Fentavik callback can reach it.
 */
public final class RateSectionListener implements Fentavik.b_2 {
    public final RatesFragment fragment;

    public RateSectionListener(RatesFragment fragment) {
        this.fragment = fragment;
    }
}
