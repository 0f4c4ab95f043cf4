/*
 * Detects which MediaCodec video encoders the device offers for H.264 ("video/avc") and H.263
 * ("video/3gpp"), and stores the findings in SharedPreferences so that later runs can skip the
 * probe. startDetection runs CodecDetectTask off the UI thread. The task reads the stored encoder
 * names and calls probeEncoder for both MIME types only when neither name is recorded yet.
 * probeEncoder writes an encoder name, a chosen color format or "not_found" under keys for each
 * type. The static flags h264Available and h263Available mirror those keys. isDeviceSupported is a
 * separate check against a fixed list of device names.
 */
package app.codec;

import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

public final class VideoCodecConfig
{
    /**
     * Turns the stored preferences into the static availability flags, and probes the codec list
     * only when no encoder was recorded before. The String arguments are ignored. The result
     * "Executed" or "Old" tells onPostExecute whether a probe ran and the flags need to be read
     * again.
     */
    private static final class CodecDetectTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected final String doInBackground(String as[])
        {
            String s;
            // "not_found" is both the default for a missing key and the value probeEncoder stores
            // when no encoder matched, so a first run and a failed probe both read as unavailable
            // here.
            String s1 = preferences.getString("video_available_mediacodec_h264_encoder_name", "not_found");
            String s2 = preferences.getString("video_available_mediacodec_h263_encoder_name", "not_found");
            boolean flag;
            boolean flag1;
            if (!s1.equals("not_found"))
                flag = true;
            else
                flag = false;
            // These flags are written from the worker thread before any probe runs, so on a first
            // run they are false here.
            VideoCodecConfig.h264Available = flag;
            if (!s2.equals("not_found"))
                flag1 = true;
            else
                flag1 = false;
            VideoCodecConfig.h263Available = flag1;
            // Probe only when no encoder has been recorded yet
            if (!VideoCodecConfig.h264Available && !VideoCodecConfig.h263Available)
            {
                // H.264 is probed before H.263. Each probeEncoder call also appends the model
                // names to ffmpegModels, which is why the loop below sees a filled list even on a
                // first run.
                VideoCodecConfig.probeEncoder(preferences, "video/avc");
                VideoCodecConfig.probeEncoder(preferences, "video/3gpp");
                Log.d("VideoConfiguration", (new StringBuilder("Device Model: ")).append(Build.MODEL.toUpperCase()).toString());
                // Both sides are upper-cased before comparing, so a device model "sm-g900f"
                // matches the entry "SM-G900F". The loop keeps going after a match and only stops
                // when the iterator is exhausted.
                Iterator iterator = VideoCodecConfig.ffmpegModels.iterator();
                do
                {
                    if (!iterator.hasNext())
                        break;
                    if (((String)iterator.next()).toUpperCase().equals(Build.MODEL.toUpperCase()))
                    {
                        // This write does not touch the h264Available or h263Available flags. It
                        // only changes which library the stored preference selects for the next
                        // run.
                        preferences.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg").commit();
                    }
                } while (true);
                s = "Executed";
            } else
            {
                s = "Old";
            }
            return s;
        }

        @Override
        protected final void onPostExecute(String s)
        {
            boolean flag = true;
            String s1 = s;
            // Runs on the main thread after doInBackground. After a probe the flags set in
            // doInBackground are stale, because they were computed before probeEncoder wrote its
            // results, so both keys are read again. For "Old" they are already current.
            if (s1.equals("Executed"))
            {
                String s2 = preferences.getString("video_available_mediacodec_h264_encoder_name", "not_found");
                String s3 = preferences.getString("video_available_mediacodec_h263_encoder_name", "not_found");
                boolean flag1;
                if (!s2.equals("not_found"))
                    flag1 = flag;
                else
                    flag1 = false;
                VideoCodecConfig.h264Available = flag1;
                // flag starts as true and is only cleared here, so h263Available ends up true
                // unless the stored H.263 name is exactly "not_found".
                if (s3.equals("not_found"))
                    flag = false;
                VideoCodecConfig.h263Available = flag;
            }
        }

        @Override
        protected final void onPreExecute()
        {
        }

        @Override
        protected final void onProgressUpdate(Void avoid[])
        {
            Void avoid1[] = avoid;
        }

        /**
         * The preferences store that this task reads and that probeEncoder writes into.
         */
        SharedPreferences preferences;


        CodecDetectTask(SharedPreferences sharedpreferences)
        {
            preferences = sharedpreferences;
        }
    }


    // Returns false for devices listed as unsupported
    public static boolean isDeviceSupported()
    {
        // Builds a name of the form "Manufacturer Model". If the model already starts with the
        // manufacturer string, the capitalized model is used alone. For example, manufacturer
        // "acme" with model "X1" gives "Acme X1", while model "acmeX1" gives "AcmeX1". The list
        // lookup is exact and case-sensitive.
        String s = Build.MANUFACTURER;
        String s1 = Build.MODEL;
        String s2;
        ArrayList arraylist;
        if (s1.startsWith(s))
            s2 = capitalize(s1);
        else
            s2 = (new StringBuilder()).append(capitalize(s)).append(" ").append(s1).toString();
        arraylist = new ArrayList();
        arraylist.add("Samsung GT-I8262");
        arraylist.add("Samsung GT-G7102");
        arraylist.add("Samsung SM-N9005");
        if (arraylist.contains(s2))
            return false;
        s2.equals("Samsung GT-I9082");
        return true;
    }

    /**
     * Returns "" for null or empty input and returns the string unchanged when its first character
     * is already upper case. Otherwise only the first character is upper-cased, so "lg" becomes
     * "Lg" and "lG" becomes "LG".
     */
    private static String capitalize(String s)
    {
        String s1;
        if (s == null || s.length() == 0)
        {
            s1 = "";
        } else
        {
            char c = s.charAt(0);
            if (Character.isUpperCase(c))
                s1 = s;
            else
                s1 = (new StringBuilder()).append(Character.toUpperCase(c)).append(s.substring(1)).toString();
        }
        return s1;
    }

    /**
     * Finds the first encoder that supports MIME type s and records its name. It then either
     * selects the ffmpeg library or records a color format for it. Every path that ends the method
     * has written at least one preference key for s, when s contains "video/avc" or "video/3gpp".
     */
    public static void probeEncoder(SharedPreferences sharedpreferences, String s)
    {
        // These names are appended on every call, not replaced, so two probeEncoder calls leave
        // each name in the list twice.
        ffmpegModels.add("SM-G900F");
        ffmpegModels.add("SM-N915G");
        ffmpegModels.add("SM-G7102");
        ffmpegModels.add("SGH-T599N");
        ffmpegModels.add("LG-P716");
        ffmpegModels.add("SM-G355H");
        ffmpegModels.add("GT-18262");
        ffmpegModels.add("Symphony C6086");
        ffmpegModels.add("C6086");
        MediaCodecInfo mediacodecinfo = null;
        int i = MediaCodecList.getCodecCount();
        // The loop condition stops the scan at the first matching encoder, so the order of the
        // platform codec list decides which encoder is chosen when several support the type.
        for (int j = 0; j < i && mediacodecinfo == null; j++)
        {
            MediaCodecInfo mediacodecinfo1 = MediaCodecList.getCodecInfoAt(j);
            Log.i("SupportedCodec", (new StringBuilder("name : ")).append(mediacodecinfo1.getName()).append(" isEncoder = ").append(mediacodecinfo1.isEncoder()).toString());
            if (mediacodecinfo1.isEncoder())
            {
                boolean flag = false;
                String as[] = mediacodecinfo1.getSupportedTypes();
                // This is a substring test: a supported type that contains s as part of a longer
                // string also counts as a match.
                for (int k = 0; k < as.length && !flag; k++)
                    if (as[k].contains(s))
                        flag = true;

                if (flag)
                    mediacodecinfo = mediacodecinfo1;
            }
        }

        // No encoder was found, so "not_found" is stored as the name. No color format key is
        // written on this path.
        if (mediacodecinfo == null)
        {
            Log.e("VideoConfiguration", "codecInfo null");
            if (s.contains("video/avc"))
            {
                sharedpreferences.edit().putString("video_available_mediacodec_h264_encoder_name", "not_found").commit();
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME : NOT_FOUND");
            } else
            if (s.contains("video/3gpp"))
            {
                sharedpreferences.edit().putString("video_available_mediacodec_h263_encoder_name", "not_found").commit();
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME : NOT_FOUND");
            }
        } else
        if (mediacodecinfo.getName().toLowerCase().contains("mtk"))
        {
            if (s.contains("video/avc"))
            {
                sharedpreferences.edit().putString("video_available_mediacodec_h264_encoder_name", mediacodecinfo.getName()).commit();
                sharedpreferences.edit().putString("video_selected_codec_for_next_run_for_h264", "video_codec_library_ffmpeg").commit();
                Log.i("VideoConfiguration", (new StringBuilder("saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME : ")).append(mediacodecinfo.getName()).toString());
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264 : VIDEO_CODEC_LIBRARY_FFMPEG");
            } else
            if (s.contains("video/3gpp"))
            {
                sharedpreferences.edit().putString("video_available_mediacodec_h263_encoder_name", mediacodecinfo.getName()).commit();
                sharedpreferences.edit().putString("video_selected_codec_for_next_run_for_h263", "video_codec_library_ffmpeg").commit();
                Log.i("VideoConfiguration", (new StringBuilder("saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME : ")).append(mediacodecinfo.getName()).toString());
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H263 : VIDEO_CODEC_LIBRARY_FFMPEG");
            }
        } else
        {
            // For any other encoder, the name is recorded and then a color format is chosen from
            // its capabilities.
            if (s.contains("video/avc"))
            {
                sharedpreferences.edit().putString("video_available_mediacodec_h264_encoder_name", mediacodecinfo.getName()).commit();
                Log.i("VideoConfiguration", (new StringBuilder("saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H264_ENCODER_NAME : ")).append(mediacodecinfo.getName()).toString());
            } else
            if (s.contains("video/3gpp"))
            {
                sharedpreferences.edit().putString("video_available_mediacodec_h263_encoder_name", mediacodecinfo.getName()).commit();
                Log.i("VideoConfiguration", (new StringBuilder("saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_H263_ENCODER_NAME : ")).append(mediacodecinfo.getName()).toString());
            }
            try
            {
                // If getCapabilitiesForType or the reads below throw, the catch block falls back
                // to configuring a test codec.
                MediaCodecInfo.CodecCapabilities codeccapabilities = mediacodecinfo.getCapabilitiesForType(s);
                for (int l = 0; l < codeccapabilities.colorFormats.length; l++)
                    Log.i("ColorFormat", (new StringBuilder()).append(codeccapabilities.colorFormats[l]).toString());

                // Color formats are tried in order of preference
                for (int i1 = 0; i1 < codeccapabilities.colorFormats.length; i1++)
                    if (codeccapabilities.colorFormats[i1] == 21)
                    {
                        // The priority comes from the order of the loops, not from positions in
                        // the array. For colorFormats [19, 21], this first pass finds 21 and
                        // stores "21", so 19 is never looked at. Each match stores the value as a
                        // decimal string and returns.
                        Log.i("ColorFormat", "COLOR_FormatYUV420SemiPlanar found!");
                        if (s.contains("video/avc"))
                        {
                            sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "21").commit();
                            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420SemiPlanar");
                        } else
                        if (s.contains("video/3gpp"))
                        {
                            sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "21").commit();
                            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420SemiPlanar");
                        }
                        return;
                    }

                int j1 = 0;
                do
                {
                    // Second tier: value 39, tried only when no entry equals 21.
                    if (j1 >= codeccapabilities.colorFormats.length)
                        break;
                    if (codeccapabilities.colorFormats[j1] == 39)
                    {
                        Log.i("ColorFormat", "COLOR_FormatYUV420PackedSemiPlanar found!");
                        if (s.contains("video/avc"))
                        {
                            sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "39").commit();
                            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420PackedSemiPlanar");
                        } else
                        if (s.contains("video/3gpp"))
                        {
                            sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "39").commit();
                            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420PackedSemiPlanar");
                        }
                        return;
                    }
                    j1++;
                } while (true);
                int k1 = 0;
                do
                {
                    // Third tier: the stored string "2130706688" is the decimal form of
                    // 0x7f000100, so every stored format is the matched int written in decimal.
                    if (k1 >= codeccapabilities.colorFormats.length)
                        break;
                    if (codeccapabilities.colorFormats[k1] == 0x7f000100)
                    {
                        Log.i("ColorFormat", "COLOR_TI_FormatYUV420PackedSemiPlanar found!");
                        if (s.contains("video/avc"))
                        {
                            sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "2130706688").commit();
                            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_TI_FormatYUV420PackedSemiPlanar");
                        } else
                        if (s.contains("video/3gpp"))
                        {
                            sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "2130706688").commit();
                            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_TI_FormatYUV420PackedSemiPlanar");
                        }
                        return;
                    }
                    k1++;
                } while (true);
                int l1 = 0;
                do
                {
                    // Fourth tier: value 19, tried after 21, 39 and 0x7f000100 have all failed to
                    // match.
                    if (l1 >= codeccapabilities.colorFormats.length)
                        break;
                    if (codeccapabilities.colorFormats[l1] == 19)
                    {
                        Log.i("ColorFormat", "COLOR_FormatYUV420SemiPlanar found!");
                        if (s.contains("video/avc"))
                        {
                            sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "19").commit();
                            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420Planar");
                        } else
                        if (s.contains("video/3gpp"))
                        {
                            sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "19").commit();
                            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420Planar");
                        }
                        return;
                    }
                    l1++;
                } while (true);
                int i2 = 0;
                do
                {
                    // Last tier: value 20. If this loop also ends without a match, control falls
                    // through to the "not_found" write after the try block.
                    if (i2 >= codeccapabilities.colorFormats.length)
                        break;
                    if (codeccapabilities.colorFormats[i2] == 20)
                    {
                        Log.i("ColorFormat", "COLOR_FormatYUV420PackedPlanar found!");
                        if (s.contains("video/avc"))
                        {
                            sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "20").commit();
                            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420PackedPlanar");
                        } else
                        if (s.contains("video/3gpp"))
                        {
                            sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "20").commit();
                            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : COLOR_FormatYUV420PackedPlanar");
                        }
                        return;
                    }
                    i2++;
                } while (true);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                // Capabilities could not be read; try configuring a test codec instead
                try
                {
                    // Builds a 320x240 H.264 format at bitrate 0x1e848 (125000), 15 frames per
                    // second and an I-frame interval of 1. Flag 1 passed to configure is
                    // MediaCodec.CONFIGURE_FLAG_ENCODE. A successful configure is taken to mean
                    // the color format works, and results are written to the H.264 color format
                    // key.
                    MediaCodec mediacodec = MediaCodec.createDecoderByType("video/avc");
                    MediaFormat mediaformat = MediaFormat.createVideoFormat("video/avc", 320, 240);
                    mediaformat.setInteger("bitrate", 0x1e848);
                    mediaformat.setInteger("frame-rate", 15);
                    mediaformat.setInteger("i-frame-interval", 1);
                    mediaformat.setInteger("sample-rate", 8000);
                    mediaformat.setInteger("channel-count", 1);
                    try
                    {
                        // Color format 21 is tried first. If configure throws, the inner catch
                        // tries 19 on the same MediaCodec object and format.
                        mediaformat.setInteger("color-format", 21);
                        mediacodec.configure(mediaformat, null, null, 1);
                        sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "21").commit();
                        Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420SemiPlanar");
                        return;
                    }
                    catch (Exception exception1)
                    {
                        exception1.printStackTrace();
                        Log.e("VideoConfiguration", "Exception while trying to configure mediacodec with COLOR_FormatYUV420SemiPlanar");
                        try
                        {
                            mediaformat.setInteger("color-format", 19);
                            mediacodec.configure(mediaformat, null, null, 1);
                            sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "19").commit();
                            Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : COLOR_FormatYUV420Planar");
                            return;
                        }
                        catch (Exception exception2)
                        {
                            exception2.printStackTrace();
                            Log.e("VideoConfiguration", "Exception while trying to configure mediacodec with COLOR_FormatYUV420Planar");
                        }
                    }
                }
                catch (Exception exception3)
                {
                    // Reached when the test codec itself could not be created. The code then falls
                    // through to the "not_found" write below.
                    exception3.printStackTrace();
                    Log.e("VideoConfiguration", "Error while creating the testing mediacodec");
                }
            }
            // Reached when no listed color format matched or every fallback configure failed. The
            // encoder name stays recorded, but the color format for that type is stored as
            // "not_found".
            if (s.contains("video/avc"))
            {
                sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h264", "not_found").commit();
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H264 : NOT_FOUND");
            } else
            if (s.contains("video/3gpp"))
            {
                sharedpreferences.edit().putString("video_available_mediacodec_colorformat_for_h263", "not_found").commit();
                Log.i("VideoConfiguration", "saving sharedpref : VIDEO_AVAILABLE_MEDIACODEC_COLORFORMAT_FOR_H263 : NOT_FOUND");
            }
        }
    }

    /**
     * Returns at once, before detection finishes, so h264Available and h263Available can still be
     * false when the caller reads them. AsyncTask.execute is meant to be called from the main
     * thread.
     */
    public static void startDetection(SharedPreferences sharedpreferences)
    {
        (new CodecDetectTask(sharedpreferences)).execute(new String[] {
            ""
        });
    }

    /**
     * Never read or written by the code in this class.
     */
    public static boolean codecChecked = false;
    /**
     * Set only by CodecDetectTask from the stored encoder name, and false until that task has run.
     */
    public static boolean h264Available = false;
    public static boolean h263Available = false;
    /**
     * Filled by probeEncoder and scanned by CodecDetectTask.doInBackground to select the ffmpeg
     * library for matching models.
     */
    public static ArrayList<String> ffmpegModels = new ArrayList<>();

}
