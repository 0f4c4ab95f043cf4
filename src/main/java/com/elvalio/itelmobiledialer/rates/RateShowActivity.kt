package com.elvalio.itelmobiledialer.rates

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import com.elvalio.mobiledialerplus.R

class RateShowActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_show)
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val fragment = RatesFragment.getInstance()

        // The fragment goes into the rateHolder container and is added with no tag.
        fragmentTransaction.replace(R.id.rateHolder, fragment, null)

        // The fragment does not appear until this transaction is committed.
        fragmentTransaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }
}
