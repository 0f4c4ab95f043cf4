/*
 * Image helpers for contact pictures: loadImage shows a photo from a file path through Glide, or
 * falls back to a drawn initials avatar when the path is null or blank. InitialsAvatar derives up
 * to two initials from a name or number and paints them on a circle. The circle's color comes from
 * a fixed palette, picked by the string's hash, so the same text always gets the same color.
 * toCircle masks a bitmap to a circle.
 */
package com.elvalio.itelmobiledialer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.elvalio.mobiledialerplus.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class ImageUtil {

    public static final class InitialsAvatar {

        public static final class AvatarColorPicker {
            public static AvatarColorPicker DEFAULT_PALETTE;
            /**
             * Palette of packed ARGB ints, indexed by colorFor.
             */
            private final List<Integer> colors;

            static {
                List asList = Arrays.asList(-957596, -686759, -416706, -1784274, -9977996, -10902850,
                        -14642227, -5414233, -8366207);
                new AvatarColorPicker(asList);
                List asList2 = Arrays.asList(-16752759, -3878086, -16733770, -15510428);
                new AvatarColorPicker(asList2);
                // DEFAULT_PALETTE is the picker that setInitialsImage draws with.
                DEFAULT_PALETTE = new AvatarColorPicker(Arrays.asList(-769226, -1499549, -6543440, -10011977,
                        -12627531, -14575885, -16537100, -16728876, -16738680, -11751600, -3285959, -7617718, -5317,
                        -16121, -26624, -43230, -6381922, -10453621, -4776932, -7860657, -11922292, -2818048,
                        -3862174, -5635841, -13558894, -15064194, -15906911, -16689253, -16752540, -16757440,
                        -14983648, -13407970, -8227049, -688361, -37120, -1683200, -4246004));
            }

            private AvatarColorPicker(List<Integer> list) {
                this.colors = list;
                new Random(System.currentTimeMillis());
            }

            /**
             * Picks a color by the object's hash modulo the palette size, so equal objects always
             * map to the same color; with the 37 default colors, a hash of 100 gives index 26.
             */
            public final int colorFor(Object obj) {
                int abs = Math.abs(obj.hashCode());
                return this.colors.get(abs % this.colors.size()).intValue();
            }
        }

        /**
         * Returns "?" for null or empty input and "ER" if any step throws. A one-character string
         * is returned as is, and a leading "+" is stripped before trying again. Otherwise it uses
         * the first letters of the first two space-separated words, or the first character of a
         * single word. For example "  ab   cd " gives "ac", "+880" gives "8", and "   " gives "ER"
         * because trimming leaves an empty string whose charAt(0) throws.
         */
        private static String initialsOf(String str) {
            if (str != null) {
                try {
                    if (!str.equals("")) {
                        if (str.length() == 1) {
                            return str;
                        }
                        if (str.startsWith("+") && str.length() > 1) {
                            return initialsOf(str.substring(1));
                        }
                        String replaceAll = str.trim().replaceAll(" +", " ");
                        String[] split = replaceAll.split(" ");
                        if (split.length > 1) {
                            return "" + split[0].charAt(0) + split[1].charAt(0);
                        }
                        return "" + replaceAll.charAt(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "ER";
                }
            }
            return "?";
        }

        /**
         * Draws a 96x96 avatar: a filled circle of radius 48 in the color for the full input
         * string, then the initials in white at 40 px, centered horizontally with the baseline at
         * y 62. A null name leaves the ImageView unchanged.
         */
        public static void setInitialsImage(String str, ImageView imageView) {
            if (str == null) {
                return;
            }
            AvatarColorPicker avatarColorPicker = AvatarColorPicker.DEFAULT_PALETTE;
            String initialsOf = initialsOf(str);
            Bitmap avatar = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(avatar);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(avatarColorPicker.colorFor(str));
            canvas.drawCircle(48, 48, 48, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(40);
            canvas.drawText(initialsOf, 48, 62, paint);
            imageView.setImageBitmap(avatar);
        }
    }

    public static void loadImage(FragmentActivity fragmentActivity, String str, ImageView imageView, String str2) {
        if (str != null && !str.trim().equals("")) {
            File file = new File(str);
            // The path is loaded as a bitmap, center-cropped, and the transformed result is cached
            // on disk; the target also receives the name str2.
            BitmapTypeRequest<String> request = Glide.with(fragmentActivity).load(str).asBitmap();
            request.centerCrop();
            request.diskCacheStrategy(DiskCacheStrategy.RESULT);
            // the file's modification time keys the cache, so a changed image is reloaded
            request.signature(new StringSignature(String.valueOf(file.lastModified())));
            request.into(new ImageViewTarget(imageView, imageView, str2));
            return;
        }
        InitialsAvatar.setInitialsImage(str2, imageView);
    }

    public static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap == null) {
            // A null input yields the phonebook no-image drawable instead of a circle.
            return BitmapFactory.decodeResource(AppResources.getResources(), R.drawable.pic_phonebook_no_image);
        }
        try {
            Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint.setAntiAlias(true);
            // Starts fully transparent so pixels outside the circle stay clear.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(-12434878);
            // The circle is centered with a radius of half the width, so for a non-square bitmap
            // its size depends on width alone; its color only supplies opaque alpha for the mask.
            canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
            // SRC_IN keeps the source bitmap only where the circle was drawn, cropping it to the
            // circle.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return createBitmap;
        } catch (Exception unused) {
            // If allocation or drawing throws, the unmasked input is returned.
            return bitmap;
        }
    }

    public enum Quality {
        HIGH,
        LOW,
        VERY_LOW,
        AS_IS,
        THUMB
    }
}
