/*
 * Text view that picks its own font size on the first draw after its text changes, then keeps that
 * size until the text changes again.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicTextView extends TextView {
    private boolean needsTextSizing = true;

    public DynamicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Size the text to 70% of the height, shrinking it if it is wider than 95% of the view
        if (needsTextSizing) {
            // Unit 0 means raw pixels, so a height of 40 gives a 28-pixel font.
            float textSize = getHeight() * 0.7f;
            setTextSize(0, textSize);
            Rect r = new Rect();
            String text = getText().toString();
            getPaint().getTextBounds(text, 0, text.length(), r);
            if (r.width() > getWidth() * 0.95f) {
                // Scales the size down by the overflow ratio. With a width of 100 and text
                // measuring 120 pixels, the 28-pixel size becomes 95 / 120 × 28 ≈ 22.2.
                setTextSize(0, ((getWidth() * 0.95f) / ((float) r.width())) * textSize);
            }
            // Later size changes alone do not refit the text; only onTextChanged sets the flag
            // again.
            needsTextSizing = false;
        }
        super.onDraw(canvas);
    }

    @Override
    protected final void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        needsTextSizing = true;
    }
}
