package com.elvalio.itelmobiledialer.rates

/**
 * Lets the broadcast receiver hand the list refresh to the UI thread.
 */
class RefreshAdapterRunnable(val activity: RateDetailsActivity) : Runnable {
    override fun run() {
        RateDetailsActivity.refreshAdapter(activity)
    }
}
