package com.elvalio.itelmobiledialer.rates

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elvalio.mobiledialerplus.R

class RateSearchFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment.
        val myView = inflater.inflate(R.layout.fragment_rate_search, container, false)
        // The inflated view is not attached to the container, since the fragment manager adds it
        // itself.
        return myView
    }

    companion object {
        /**
         * Created lazily once and then reused, so every caller gets the same fragment instance.
         */
        val fragment: RateSearchFragment by lazy { RateSearchFragment() }
    }
}
