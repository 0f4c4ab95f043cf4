/*
 * Service side of the IVideoLifecycleCallbacks binder protocol: H4 turns codes 1 to 5 into the
 * subclass's callbacks (1 pause, 2 start, 3 end, 4 resume, 5 mute) and then writes a no-exception
 * reply.
 */
package app.ads.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.ae;
import com.google.android.gms.internal.ads.be;

public abstract class VideoLifecycleCallbacksStub extends ae implements VideoLifecycleCallbacks {

    public VideoLifecycleCallbacksStub() {
        super("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
    }

    @Override
    protected final boolean H4(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        boolean mute = false;
                        // Any code outside 1 to 5 returns false and writes nothing to the reply.
                        if (code != 5) {
                            return false;
                        } else {
                            int i = be.b;
                            // The mute flag arrives as an int, and any non-zero value means true.
                            if (data.readInt() != 0) mute = true;
                            be.c(data);
                            onVideoMute(mute);
                        }
                    } else {
                        onVideoResume();
                    }
                } else {
                    onVideoEnd();
                }
            } else {
                onVideoStart();
            }
        } else {
            onVideoPause();
        }
        reply.writeNoException();
        return true;
    }
}
