/*
 * Collects request options through setters and packs them into a zzl whose argument positions
 * match the field ids AdRequestParcelCreator reads back. Options that are never set keep their
 * defaults: -1 for orientation and content rating, a null request agent, empty bundles and lists,
 * and 60000 for the timeout.
 */
package app.ads.client;

import android.os.Bundle;

import com.google.android.gms.ads.internal.client.zzl;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class RequestParamsBuilder {
    private Bundle extras = new Bundle();
    private List testDeviceIds = new ArrayList();
    private boolean nonPersonalizedAds = false;
    private int orientation = -1;
    private final Bundle customTargeting = new Bundle();
    private final Bundle publisherExtras = new Bundle();
    private final ArrayList keywords = new ArrayList();
    private int contentRating = -1;
    private String requestAgent = null;
    private final ArrayList contentUrls = new ArrayList();
    private int timeout = 60000;

    public final zzl build() {
        // The first argument is always 8, and positions 2 and 4, which AdRequestFactory fills with
        // the birthday time and the gender, are always -1 here.
        return new zzl(8, -1L, extras, -1, testDeviceIds, nonPersonalizedAds, orientation, false, null, null, null, null, customTargeting, publisherExtras, keywords, null, null, false, null, contentRating, requestAgent, contentUrls, timeout, null);
    }

    /**
     * Replaces the whole extras bundle instead of merging into it; the class annotation expects a
     * non-null argument.
     */
    public final void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final void setNonPersonalizedAds(boolean nonPersonalizedAds) {
        this.nonPersonalizedAds = nonPersonalizedAds;
    }

    public final void setTestDeviceIds(ArrayList testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public final void setRequestAgent(String requestAgent) {
        this.requestAgent = requestAgent;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public final void setMaxAdContentRating(int maxAdContentRating) {
        this.contentRating = maxAdContentRating;
    }
}
