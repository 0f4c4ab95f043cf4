/*
 * A number entry field whose cursor moves by touch while the soft keyboard stays hidden. Each
 * touch event moves the cursor to the touch point on press and posts a HideKeyboardTask 50 ms
 * later through a Handler made in the constructors. deleteCharacter works as a backspace on the
 * text around the cursor.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.os.Handler;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class NumberView extends AppCompatEditText implements View.OnTouchListener {

    InputMethodManager inputMethodManager;
    Handler handler;

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnTouchListener(this);
        inputMethodManager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        handler = new Handler();
    }

    public NumberView(Context context, AttributeSet attrs) {

        super(context, attrs);

        setOnTouchListener(this);
        inputMethodManager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        handler = new Handler();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Move the cursor to the touched position
            Layout layout = getLayout();
            float x = event.getX() + getScrollX();
            // Adds the scroll offsets to turn view coordinates into layout coordinates, then finds
            // the line under y and the character offset nearest x on that line.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical((int) (event.getY() + getScrollY())), x);
            setSelection(offset);
        }
        // Hide the soft keyboard shortly after the touch
        handler.postDelayed(new HideKeyboardTask(this), 50);
        // Returning true consumes the touch, so the EditText's own touch handling does not run and
        // cursor placement is done only by the code above.
        return true;
    }

    // Deletes the character before the cursor
    public void deleteCharacter()
    {
        String value = getText().toString();
        int length = value.length();
        int pos = getSelectionStart();

        // Only the selection start is used, and at position 0 nothing is deleted; e.g. "12345"
        // with the cursor at 2 becomes "1345" with the cursor at 1.
        if (pos > 0)
        {
            if (pos < length)
            {
                setText(value.substring(0, pos - 1) + value.substring(pos, length));
                setSelection(pos - 1);
            }
            else
            {
                setText(value.substring(0, length - 1));
                setSelection(length());

            }
        }
    }

}
