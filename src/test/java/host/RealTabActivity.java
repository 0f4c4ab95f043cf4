package host;
import android.app.Activity;
import android.app.TabActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
/** getCurrentActivity() answers the tab child that the platform's LocalActivityManager resumed. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowTabActivity {
    @RealObject TabActivity self;
    @Implementation
    protected Activity getCurrentActivity() { return self.getLocalActivityManager().getCurrentActivity(); }
}
