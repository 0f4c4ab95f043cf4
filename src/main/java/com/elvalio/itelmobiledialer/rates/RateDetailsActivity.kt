package com.elvalio.itelmobiledialer.rates

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import broadcast.LocalBroadcaster
import com.elvalio.mobiledialerplus.R
import databinding.ActivityRateDetailsBinding
import databinding.RateDetailsListSingleItemBinding

class RateDetailsActivity : FragmentActivity() {
    lateinit var binding: ActivityRateDetailsBinding
    /**
     * Grows by one entry per reply and is never cleared while this activity lives.
     */
    val rateDurations = ArrayList<String>()

    // Collects the rate durations sent back by the dialer and refreshes the list
    private val rateReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                val intentType: String? = intent.action
                when (intentType) {
                    "com.elvalio.dialer.dialpad_intent_filter" -> {
                        val rateDuration = intent.getStringExtra("rate_duration")
                        if (rateDuration != null) {
                            // The dialer reports "undefined" when it has no rate, so that value is
                            // shown as a readable message instead.
                            val rateDurationClean = if (rateDuration.equals("undefined", ignoreCase = true)) "Rate Not Available" else rateDuration
                            rateDurations.add(rateDurationClean)
                        }
                        // Runs even without a duration, so the list is rebuilt on every reply.
                        runOnUiThread(RefreshAdapterRunnable(this@RateDetailsActivity))
                    }
                }
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the receiver does not outlive this activity.
        LocalBroadcaster.getInstance(this).unregisterReceiver(rateReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRateDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        findViewById<View>(R.id.ImageViewBack)!!.setOnClickListener(BackClickListener(this))
        findViewById<TextView>(R.id.title)!!.text = getString(R.string.calling_rates)
        // Registered before the request below goes out, so a reply that arrives at once is still
        // caught.
        LocalBroadcaster.getInstance(this).registerReceiver(rateReceiver, IntentFilter("com.elvalio.dialer.dialpad_intent_filter"))
        if (intent.hasExtra("countryName")) {
            // Concatenating with "" turns a missing extra into the text "null" rather than a null
            // value.
            countryName = "" + intent.getStringExtra("countryName")
            countryCode = "" + intent.getStringExtra("countryCode")
        }

        // Ask the dialer for the rate durations of this country
        if (!TextUtils.isEmpty(countryCode)) {
            val intent: Intent =
                Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("get_rate_duration", countryCode)
            LocalBroadcaster.getInstance(this).sendBroadcast(intent)
        }
    }

    /**
     * Both arguments must be non-null; the list is held by reference, so later additions show once
     * the adapter refreshes.
     */
    class RateDetailsListAdapter(context: Context?, data: ArrayList<String>) : ArrayAdapter<String?>(context!!, 0, data!!) {
        class Holder {
            val binding: RateDetailsListSingleItemBinding

            constructor(binding: RateDetailsListSingleItemBinding) {
                this.binding = binding
            }
        }

        private val inflater: LayoutInflater

        init {
            inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup,
        ): View {
            var myView = convertView

            val holder: Holder

            // A recycled row keeps its Holder in the tag, so inflation happens only for new rows.
            if (myView == null) {
                holder = Holder(RateDetailsListSingleItemBinding.inflate(inflater, parent, false))
                myView = holder.binding.root
                myView.tag = holder
            } else {
                holder = myView.tag as Holder
            }
            val item = getItem(position)

            holder.binding.rateText.text = item
            // Every row shows the same shared country name rather than a value per item.
            holder.binding.countryNameText.text = countryName

            return myView
        }
    }

    companion object {
        /**
         * Shared by all instances, so a second launch overwrites the name that earlier rows
         * display.
         */
        var countryName: String = "No country given"
        private var countryCode: String = "countryCode"

        /**
         * Builds a new adapter on each call instead of notifying the old one; must be called on
         * the UI thread.
         */
        fun refreshAdapter(activity: RateDetailsActivity) {
            val rateDetailsListAdapter = RateDetailsListAdapter(activity, activity.rateDurations)
            activity.binding.rateList.adapter = rateDetailsListAdapter
        }
    }
}
