package com.elvalio.itelmobiledialer.rates

import android.view.View

class BackClickListener(
    private val activity: RateDetailsActivity,
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // Behaves the same as the system back action.
        activity.onBackPressed()
    }
}
