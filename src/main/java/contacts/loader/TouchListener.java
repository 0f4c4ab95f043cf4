package contacts.loader;

import android.view.MotionEvent;

public interface TouchListener {
    /**
     * Receives each raw touch event passed on by the owner.
     */
    void onMotionEvent(MotionEvent event);
}
