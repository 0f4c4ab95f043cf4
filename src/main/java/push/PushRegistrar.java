package push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.fcm.FCMRegistrationIntentService;

/**
 * Push registration of DialerService: it hands the token request on to FCMRegistrationIntentService, and the token
 * Firebase Messaging then gives ReveFirebaseMessagingService.onNewToken is kept under "gcm_registration_id".
 */
public final class PushRegistrar {
    private final DialerService service;
    private final SharedPreferences prefs;

    public PushRegistrar(DialerService service) {
        this.service = service;
        prefs = service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    /**
     * Asks for a push token.
     */
    public void start() {
        service.startService(new Intent(service, FCMRegistrationIntentService.class));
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
