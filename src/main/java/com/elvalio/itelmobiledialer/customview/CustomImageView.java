/*
 * Image view that turns every non-null image it is given into a circular bitmap before handing it
 * to the superclass. setImageURI decodes the URI into a drawable and goes through
 * setImageDrawable. setImageDrawable draws non-bitmap drawables onto an offscreen bitmap first.
 * Both setImageDrawable and setImageBitmap then call makeCircular with the smaller side minus one
 * as the square size. The bitmap and canvas fields are scratch state that each call overwrites.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView {
    Bitmap scaledBitmap;
    Bitmap sourceBitmap = null;
    BitmapDrawable bitmapDrawable;
    Bitmap circularBitmap;
    Canvas canvas;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            Bitmap bitmap;
            // The assignment inside the condition stores the drawable in the bitmapDrawable field
            // before its bitmap is checked.
            if (drawable instanceof BitmapDrawable && (bitmapDrawable = (BitmapDrawable) drawable)
                    .getBitmap() != null) {
                bitmap = bitmapDrawable.getBitmap();
            } else {
                // Drawables with no intrinsic size, such as plain colours, report -1 and are drawn
                // into a 1x1 bitmap instead.
                if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                    sourceBitmap = Bitmap.createBitmap(1, 1,
                            Bitmap.Config.ARGB_8888);
                } else {
                    sourceBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                }
                canvas = new Canvas(sourceBitmap);
                // Bounds match the canvas so the drawable fills the whole offscreen bitmap.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                bitmap = sourceBitmap;
            }
            // A 200x150 bitmap gives size 149, so it is scaled to 149x149, which squeezes the
            // wider side rather than cropping it.
            drawable = new BitmapDrawable(getResources(), makeCircular(bitmap,
                    (bitmap.getWidth() < bitmap.getHeight()
                            ? bitmap.getWidth() : bitmap.getHeight()) - 1));
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public final void setImageURI(Uri uri) {
        Drawable drawable = null;
        if (uri != null) {
            try {
                drawable = Drawable.createFromStream(getContext()
                                .getContentResolver().openInputStream(uri),
                        uri.toString());
            } catch (Exception e) {
                // Any failure to open or decode the stream leaves the drawable null, which clears
                // the image.
                drawable = null;
            }
        }
        setImageDrawable(drawable);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Scales the bitmap to a square of the given size and crops it to a circle.
    private Bitmap makeCircular(Bitmap bitmap, int size) {
        try {
            // Because size is the smaller side minus one, a bitmap never already matches it, so
            // this branch normally scales. A 1x1 bitmap gives size 0, createScaledBitmap throws,
            // and the catch keeps the unscaled bitmap.
            if (bitmap.getWidth() != size || bitmap.getHeight() != size) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, size,
                        size, false);
            } else {
                scaledBitmap = bitmap;
            }
        } catch (Exception e) {
            scaledBitmap = bitmap;
        }
        circularBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(),
                scaledBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(circularBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, scaledBitmap.getWidth(),
                scaledBitmap.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Clears the target to fully transparent so the corners outside the circle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // The colour itself never shows, because SRC_IN keeps only the alpha of what is already
        // drawn; it just has to be opaque.
        paint.setColor(Color.parseColor("#BAB399"));

        // Integer division happens before the offset is added. A 149-pixel side gives a centre of
        // 74 + 0.7 = 74.7 and a radius of 74.1.
        float x = (scaledBitmap.getWidth()) / 2 + 0.7f;
        float y = (scaledBitmap.getHeight()) / 2 + 0.7f;
        canvas.drawCircle(x, y,
                (scaledBitmap.getWidth()) / 2 + 0.1f,
                paint);
        // SRC_IN draws the bitmap only where the circle already has pixels, which cuts it to a
        // disc.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect for source and destination copies the bitmap at its scaled size with no
        // further scaling.
        canvas.drawBitmap(scaledBitmap, rect, rect, paint);
        return circularBitmap;
    }

    @Override
    public final void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            int size;
            if (bitmap.getWidth() < bitmap.getHeight()) {
                size = bitmap.getWidth();
            } else {
                size = bitmap.getHeight();
            }
            // Same size rule as setImageDrawable: a 120x300 bitmap becomes a 119x119 circle.
            bitmap = makeCircular(bitmap, size - 1);
        }
        super.setImageBitmap(bitmap);
    }
}
