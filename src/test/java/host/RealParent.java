package host;
import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
/** getParent() answers the parent that the platform's attach() set (tab children of a TabActivity). */
@Implements(Activity.class)
public class RealParent extends ShadowActivity {
    @RealObject Activity self;
    @Implementation
    protected Activity getParent() {
        try {
            java.lang.reflect.Field f = Activity.class.getDeclaredField("mParent");
            f.setAccessible(true);
            return (Activity) f.get(self);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }
}
