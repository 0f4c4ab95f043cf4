/*
 * A button that draws a large main text and a half-size subtext side by side on top of its normal
 * drawing, with both texts read from styled attributes in the constructor. Sizes and positions are
 * recomputed from the current width and height on every draw.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

import com.elvalio.mobiledialerplus.R;

public class TwoTextButton extends Button {


    private String mainText;
    private String subText;

    /**
     * These are static, so all instances share the paints and positions; each onDraw overwrites
     * them before using them.
     */
    private static TextPaint mainPaint;
    private static TextPaint subPaint;

    private static int mainTextX;
    private static int subTextX;


    private static int textBaselineY;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        mainPaint = new TextPaint();
        mainPaint.setAntiAlias(true);
        // The main text is 60% of the height and the subtext 30%, so a 100 px tall button uses
        // sizes 60 and 30.
        mainPaint.setTextSize(height * 0.6f);
        mainPaint.setColor(Color.BLACK);

        mainPaint.setTextAlign(Paint.Align.LEFT);
        subPaint = new TextPaint(mainPaint);
        subPaint.setTextSize((height * 0.6f) / 2);

        // Placement is based on the fixed sample strings "2 " and "ABC", not on the real texts:
        // the width left after them is divided by 3 to give the left margin, and the subtext
        // starts one "2 " width later.
        mainTextX = (int)(width - (mainPaint.measureText("2 ") + subPaint.measureText("ABC"))) / 3;
        subTextX = (int)(mainTextX + mainPaint.measureText("2 "));

        Rect mainTextBounds = new Rect();
        mainPaint.getTextBounds("2", 0, 1,  mainTextBounds);
        // Centres the glyph height of "2" vertically; e.g. a height of 100 with bounds of 42 gives
        // a baseline of 71.
        textBaselineY = (height + mainTextBounds.height()) / 2;

        canvas.drawText(mainText, mainTextX, textBaselineY, mainPaint);
        canvas.drawText(subText, subTextX, textBaselineY, subPaint);




    }

    public TwoTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoTextButton, 0, 0);
        mainText = a.getString(0);
        subText = a.getString(1);

    }


}
