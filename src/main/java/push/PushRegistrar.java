package push;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Push registration of DialerService. Firebase Cloud Messaging is not part of this build, so no push token is ever
 * obtained: the "gcm_registration_id" preference (sent to the switch through getGcmRegistrationId) stays as it is.
 */
public final class PushRegistrar {
    private final SharedPreferences prefs;

    public PushRegistrar(DialerService service) {
        prefs = service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    /**
     * Would ask for a push token and keep it under "gcm_registration_id"; there is no push service to ask.
     */
    public void start() {
    }

    /**
     * Turning push off forgets the stored token; turning it on registers again.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            start();
        } else {
            prefs.edit().remove("gcm_registration_id").commit();
        }
    }
}
