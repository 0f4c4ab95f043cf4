package com.elvalio.itelmobiledialer.rates

import android.content.Intent
import android.view.View
import com.elvalio.itelmobiledialer.util.Country

class CountryClickListener(private val owner: RatesFragment.CountryRateAdapter, private val country: Country) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Throws if the fragment is no longer attached to an activity.
        val context = owner.fragment.activity!!
        val countryName = country.name
        val countryCode = country.dialingCode
        val intent = Intent(context, RateDetailsActivity::class.java)
        // RateDetailsActivity only reads the code when this name extra is present, so both are
        // always sent together.
        intent.putExtra("countryName", countryName)
        intent.putExtra("countryCode", countryCode)
        context.startActivity(intent)
    }
}
