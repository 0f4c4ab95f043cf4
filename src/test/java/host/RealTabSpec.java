package host;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {}
