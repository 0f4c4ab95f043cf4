/*
 * Layout that shows an alphabetical side index of contact names. Static builders group consecutive
 * entries from a cursor or a string list by first character into {label, start, end} entries.
 * loadSideIndex stores those entries and, once the view has a height, adds one centred label per
 * shown entry. When there are too many labels to give each about 20 pixels, it skips entries.
 * onSizeChanged reruns it with the stored entries, so a list passed before layout appears once the
 * size is known.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;

public class CustomLinearLayout extends LinearLayout {
    private ArrayList<Object[]> indexItems = new ArrayList<>();

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Each entry is {label, first position, last position}; the leading entry for the empty start label is dropped.
    public static ArrayList buildIndexFromCursor(Cursor cursor) {
        String unicodeString;
        ArrayList rv = new ArrayList();
        int count = 0;
        int letterCount = 0;
        String lastIndex = "";
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex("display_name");
        Log.d("column Index", "" + columnIndex);
        // An empty cursor adds only the placeholder entry, which is then removed, so the result is
        // an empty list.
        if (cursor.moveToFirst()) {
            do {
                unicodeString = cursor.getString(columnIndex);
                if (unicodeString == null || unicodeString.length() == 0) {
                    // A null or empty name stops the scan. The final entry still ends at the
                    // cursor's last row, so it spans the remaining rows too.
                    break;
                }
                unicodeString = unicodeString.substring(0, 1);
                if (unicodeString.charAt(0) < '0' || unicodeString.charAt(0) > '9') {
                    if (!unicodeString.equalsIgnoreCase(lastIndex)) {
                        rv.add(new Object[]{lastIndex.toUpperCase(), letterCount - 1, count - 1});
                        // letterCount is kept one past the start position so that letterCount - 1
                        // stored in the next entry is this group's first index.
                        letterCount = count + 1;
                        lastIndex = unicodeString;
                    }
                } else if (!"#".equalsIgnoreCase(lastIndex)) {
                    rv.add(new Object[]{"#".toUpperCase(), letterCount - 1, count - 1});
                    letterCount = count + 1;
                    lastIndex = "#";
                }
                count++;
            } while (cursor.moveToNext());
        }
        // The last group is closed here. At least one entry always exists at this point, so the
        // removal below always drops the leading placeholder.
        rv.add(new Object[]{lastIndex.toUpperCase(), letterCount - 1, cursor.getCount() - 1});
        if (rv.size() > 0) {
            rv.remove(0);
        }
        return rv;
    }

    /**
     * Same grouping as the cursor version but with no "#" bucket for digits. Every element must be
     * a non-empty String, or substring throws. An empty list yields an empty result.
     */
    public static ArrayList buildIndexFromList(ArrayList indexList) {
        int letterCount = 0;
        String lastIndex = "";
        ArrayList rv = new ArrayList();
        for (int count = 0; count < indexList.size(); count++) {
            String unicodeString = ((String) indexList.get(count)).substring(0, 1);
            if (!unicodeString.equalsIgnoreCase(lastIndex)) {
                rv.add(new Object[]{lastIndex.toUpperCase(), letterCount - 1, count - 1});
                letterCount = count + 1;
                lastIndex = unicodeString;
            }
        }
        rv.add(new Object[]{lastIndex.toUpperCase(), letterCount - 1, indexList.size() - 1});
        if (rv.size() > 0) {
            rv.remove(0);
        }
        return rv;
    }

    public final void loadSideIndex(ArrayList<Object[]> items) {
        Log.v("In method", "Load Side Index");
        indexItems = items;
        int indexSize = getHeight();
        Log.d("Side Index Height", indexSize + "");
        // Before layout the height is 0, so the items are only stored and labels are built later
        // from onSizeChanged.
        if (indexSize > 0) {
            removeAllViews();
            Log.d("Index List Size", items.size() + "");
            indexSize = items.size();
            Log.d("Index List Size", "Index List Size : " + indexSize);
            if (indexSize > 0) {
                int count;
                // Integer division: a height of 400 allows 20 labels, and a height below 20 allows
                // none, so count halves down to 0 and the method returns with the layout already
                // emptied.
                int maxItems = (int) Math.floor(getHeight() / 20);
                double delta = (double) indexSize;
                // Halve the number of shown labels until they fit the available height
                for (count = indexSize; count > maxItems; count /= 2) {
                }
                if (count <= 0) {
                    return;
                }
                // current is a 1-based entry position that advances by indexSize / count, using
                // integer division. With 26 entries and a count of 13 the step is 2, showing
                // entries 1, 3, …, 25.
                for (double current = 1.0d; current <= delta; current += (double) (indexSize / count)) {
                    Object[] current_obj = items.get(((int) current) - 1);
                    String item = current_obj[0].toString();
                    TextView text = new TextView(getContext());
                    text.setText(item);
                    // The layout params below wrap content, and weight 1 splits the height evenly
                    // among labels.
                    text.setGravity(Gravity.CENTER);
                    text.setTextSize(12);
                    text.setTextColor(getResources().getColor(R.color.sidebar_text_color));
                    LayoutParams params = new LayoutParams(-2, -2, 1.0f);
                    text.setLayoutParams(params);
                    addView(text);
                }
            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rebuilds the labels from the stored entries now that a height is available.
        loadSideIndex(indexItems);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
