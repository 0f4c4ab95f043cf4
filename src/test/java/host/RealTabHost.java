package host;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
/** Replaces Robolectric's ShadowTabHost so the platform's own TabHost code runs. */
@Implements(TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {}
