/*
 * Binder-capable interface for video playback events: start, pause, end, resume, and mute changes
 * with a flag.
 */
package app.ads.client;

import android.os.IInterface;

public interface VideoLifecycleCallbacks extends IInterface {

    void onVideoStart();

    void onVideoPause();

    void onVideoEnd();

    void onVideoMute(boolean muted);

    void onVideoResume();
}
