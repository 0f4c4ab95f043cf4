/*
 * Downloads a festival splash GIF with the system DownloadManager into a "Silver" folder under the
 * public Pictures directory, and stores the splash settings that drive it. saveSplashSettings
 * writes the base image URL and other splash values into the "MobileDialer" preferences.
 * downloadSplashGif later joins that base URL with a file name from resources to form the download
 * address. No download is queued when the target file was modified less than a minute ago. If the
 * file exists but is older, every .gif in the folder is deleted before a new request is queued.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.mobiledialerplus.R;

import java.io.File;

public final class GifDownloader {
    private SharedPreferences prefs;
    Context context;
    private static GifDownloader instance;

    /**
     * Keeps only the application context, which lives as long as the process.
     */
    private GifDownloader(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    /**
     * Created lazily under a class lock; after the first call the argument is ignored.
     */
    public static GifDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (GifDownloader.class) {
                if (instance == null) {
                    instance = new GifDownloader(context);
                }
            }
        }
        return instance;
    }

    public void downloadSplashGif() {
        // The stored image_url is a plain prefix, so it must end where the file name can follow
        // directly. For example, a base ending in "/" plus "splash.gif" gives ".../splash.gif".
        String gifUrl = prefs.getString("image_url", "") + context.getString(R.string.festival_splash_file_name);
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Silver");
        boolean success = true;
        // If the folder is missing and mkdirs fails, the method does nothing.
        if (!directory.exists()) {
            success = directory.mkdirs();
        }

        if (success) {
            Uri uri = Uri.parse(gifUrl);
            // The local file takes the URL's last path segment as its name, so the name on disk
            // matches the one in the URL.
            String fileName = uri.getLastPathSegment();
            File file = new File(directory, fileName);

            Uri destinationUri = Uri.fromFile(file);
            if (file.exists()) {
                long fileCreatedOn = file.lastModified();
                long currentTimeMillis = System.currentTimeMillis();
                long fileAge = currentTimeMillis - fileCreatedOn;
                // A file modified within the last 60000 ms counts as fresh and ends the method.
                // For example, a file written 30 s ago is kept and no request is queued.
                if (fileAge < 60000) {
                    return;
                } else {
                    // Reached only for an existing file older than a minute. Every .gif in the
                    // folder is deleted, not just the target, before the new download is queued.
                    for (File oldFile : directory.listFiles()) {
                        if (oldFile.getName().endsWith(".gif")) {
                            Log.i("GlideImageLoader-" + context.getClass().getSimpleName(), gifUrl + " Previous GIF Deleted: " + oldFile.getAbsolutePath());
                            oldFile.delete();
                        }
                    }
                }
            }

            try {
                // The request may use mobile data or Wi-Fi, stays out of the notification shade
                // and the Downloads UI, and writes straight to the file in the Silver folder. Any
                // exception while building or enqueueing is printed and dropped.
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setVisibleInDownloadsUi(false);
                request.setDestinationUri(destinationUri);

                final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue returns once the request is queued; the file is written later, when the
                // system finishes the download.
                manager.enqueue(request);
                Log.i("GlideImageLoader-" + context.getClass().getSimpleName(), gifUrl + " GIF Written: " + file.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each value uses its own editor and apply, so the four writes are saved separately and
     * asynchronously. image_url is the base that downloadSplashGif reads.
     */
    public void saveSplashSettings(StunInfo stun) {
        Log.i("GlideImageLoader-" + context.getClass().getSimpleName(), "Download Reset");
        prefs.edit().putBoolean("enable_customization", stun.enableCustomization).apply();
        prefs.edit().putLong("image_checksum", stun.imageChecksum).apply();
        prefs.edit().putString("image_url", stun.imageDownloadURL).apply();
        prefs.edit().putLong("festival_splash_duration", stun.splashDuration).apply();
    }
}
