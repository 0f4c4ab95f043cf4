package host;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSandbox {
    @Implementation
    public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) { return false; }
}
