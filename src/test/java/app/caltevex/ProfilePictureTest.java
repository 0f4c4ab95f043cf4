package app.caltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.mobiledialerplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import host.AppHost;
import host.NoSandbox;
import host.RealParent;
import host.RealTabActivity;
import host.RealTabHost;
import host.RealTabSpec;

/** The profile picture job: from the status page of the IMS screen to the stand-in picture server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabSpec.class, NoSandbox.class, RealParent.class, RealTabActivity.class})
public class ProfilePictureTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /** Signs in, keeps the given password for the status page, and picks an image there as a person would. */
    private SharedPreferences pickImage(String password) throws Exception {
        host = new AppHost("1234", "8801711000001", "secret1");
        host.launch();
        assertTrue(host.waitFor(() -> host.signedIn("8801711000001")));
        SharedPreferences prefs = host.app.getSharedPreferences("MobileDialer", 0);
        prefs.edit().putString("password", password).commit();
        IMSFragmentActivity ims = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        ims.findViewById(R.id.status).performClick();
        AppHost.idle();
        ims.findViewById(R.id.upload_image).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(ims).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(100, chooser.requestCode & 0xffff);
        File image = new File(host.app.getFilesDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(ims).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return prefs;
    }

    @Test
    public void aPickedImageIsUploadedAndItsHashSaved() throws Exception {
        SharedPreferences prefs = pickImage("secret1");
        assertTrue(host.waitFor(() -> prefs.getString("mypichash", null) != null));
        assertEquals(prefs.getString("mypichash", null), host.pictureServer.pictures.get("8801711000001"));
        assertTrue(ProfilePicUploader.getProfilePicFile(host.app, null).length() > 0);
    }

    @Test
    public void aRefusedUploadLeavesTheHashUnset() throws Exception {
        SharedPreferences prefs = pickImage("wrong");
        assertTrue(host.waitFor(() -> "Failed, Invalid password".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(prefs.getString("mypichash", null));
        assertNull(host.pictureServer.pictures.get("8801711000001"));
    }
}
