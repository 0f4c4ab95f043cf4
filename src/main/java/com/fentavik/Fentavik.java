/*
 * A vertical strip of tappable index letters, built as a RecyclerView whose inner adapter shows
 * one TextView per entry and draws the selected one bold. Tapping an entry passes its text to
 * RatesFragment.scrollToLetter for the listener's fragment, then selects and scrolls to that entry
 * here. Outside code can also call scrollToLetter directly. Taps do nothing until setListener has
 * been called, and setLetters replaces the adapter, so the listener must be set again afterwards.
 */
package com.fentavik;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvalio.itelmobiledialer.rates.RateSectionListener;
import com.elvalio.itelmobiledialer.rates.RatesFragment;
import com.elvalio.mobiledialerplus.R;

import java.util.Arrays;

public class Fentavik extends RecyclerView {

    /**
     * Letter size in sp, applied to every item when it is bound.
     */
    private float textSize;
    /**
     * Static, so a color read by one instance applies to every Fentavik; 0 means keep the
     * layout's own color.
     */
    private static int selectedTextColor;
    /**
     * Default entries: 28 values, with Ñ after N and # last. Indexes into this array are adapter
     * positions.
     */
    private String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "Ñ", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private LinearLayoutManager layoutManager;
    private LetterAdapter adapter;

    public Fentavik(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOverScrollMode(View.OVER_SCROLL_NEVER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Fentavik);
        typedArray.getDimensionPixelSize(2, 15);
        // The default is 12sp converted to pixels, and the next line divides back to sp. With
        // scaledDensity 2.0 the default is 24 px, which gives 12 sp, and an attribute value of 30
        // px gives 15 sp.
        int textSize = (int) (12 * context.getResources().getDisplayMetrics().scaledDensity);
        this.textSize = typedArray.getDimensionPixelSize(0, textSize) / context.getResources().getDisplayMetrics().scaledDensity;

        // The color is only overwritten when the attribute is present, so an instance without it
        // keeps whatever an earlier instance stored.
        if (typedArray.hasValue(1)) {
            int lol = typedArray.getResourceId(1, 0);
            selectedTextColor = ContextCompat.getColor(getContext(), lol);
        }

        typedArray.recycle();

        setupAdapter();
    }

    /**
     * Builds a new adapter and a vertical (orientation 1) layout manager over the current letters.
     * Because the adapter is new, any selection and listener held by the previous one are lost.
     */
    private void setupAdapter() {
        String[] letters = this.letters;
        adapter = new LetterAdapter(letters, getContext());
        getContext();
        layoutManager = new LinearLayoutManager(getContext(), 1, false);
        setHasFixedSize(true);
        setAdapter(adapter);
        setLayoutManager(layoutManager);
    }

    public final void setListener(RateSectionListener listener) {
        adapter.setListener(listener);
    }

    public final void setLetters(String[] letters) {
        // Sorts the caller's array in place, so the caller's array and the strip share the same
        // sorted order.
        Arrays.sort(letters);
        this.letters = letters;
        setupAdapter();
    }

    public final void scrollToLetter(final String letter) {
        // indexOf compares with equals, so the text must match an entry exactly.
        int index = Arrays.asList(letters).indexOf(letter);
        // numeric sections are all shown under the last entry
        if (letter.matches("[0-9]+")) {
            // With the default letters, "42" sets index to 27, the "#" entry.
            index = letters.length - 1;
        }
        // The selection is stored before notifyDataSetChanged, so rebinding draws the new entry
        // bold and the old one normal.
        adapter.setSelectedIndex(index);
        layoutManager.scrollToPosition(index);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so binding reads the outer textSize and clicks reach the outer
     * scrollToLetter.
     */
    final class LetterAdapter extends RecyclerView.Adapter {
        private String[] letters;
        private LetterListener listener;
        private LayoutInflater inflater;
        /**
         * Starts at 0, so the first entry is bold until another is selected.
         */
        private int selectedIndex = 0;

        LetterAdapter(String[] letters, Context context) {
            this.letters = letters;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LetterViewHolder viewHolder = (LetterViewHolder) holder;
            String string = letters[position];
            viewHolder.letterView.setText(string);

            Typeface normal = Typeface.defaultFromStyle(Typeface.NORMAL);
            Typeface bold = Typeface.defaultFromStyle(Typeface.BOLD);

            // The typeface is set on every bind because holders are recycled. Without this, a
            // reused holder could stay bold.
            viewHolder.letterView.setTypeface(position == selectedIndex ? bold : normal);
            // Unit 2 is sp, which matches how textSize was derived.
            viewHolder.letterView.setTextSize(2, textSize);
            if (selectedTextColor != 0) {
                viewHolder.letterView.setTextColor(selectedTextColor);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View inflate = inflater.inflate(R.layout.item_letter, parent, false);
            return new LetterViewHolder(inflate);
        }

        @Override
        public final int getItemCount() {
            return letters.length;
        }

        public final void setListener(RateSectionListener listener) {
            this.listener = listener;
        }

        public final void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        final class LetterViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            private TextView letterView;

            public LetterViewHolder(View itemView) {
                super(itemView);
                letterView = (TextView) itemView.findViewById(R.id.tvLetter);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Taps are ignored until setListener has supplied a listener.
                if (listener != null) {
                    String letter = "" + letterView.getText().toString();
                    // The fragment is told first, and then this strip highlights the tapped entry.
                    RatesFragment.scrollToLetter(((RateSectionListener) listener).fragment, letter);
                    scrollToLetter(letter);
                }
            }
        }
    }

    public interface LetterListener {
    }
}
