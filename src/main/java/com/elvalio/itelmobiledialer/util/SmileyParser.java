package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialerplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmileyParser {

    private static final HashMap<Pattern, Integer> emoticonPatterns;
    public static final HashMap<Integer, Emoticon> emoticonsByResId;
    public static final ArrayList<Emoticon> emoticonList;
    private static final Spannable.Factory spannableFactory;

    //Define emoticons
    static {
        emoticonPatterns = new HashMap<Pattern, Integer>();
        emoticonsByResId = new HashMap<Integer, Emoticon>();
        emoticonList = new ArrayList<Emoticon>();

        // Java evaluates arguments left to right, so the call runs before emoticonList.get(0) is
        // read. That get only works if the call has already added to emoticonList. Each line's
        // index must match how many entries came before it.
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.smile_2x, 1, ":) ", emoticonList, 1), emoticonList.get(0));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.angry_2x, 2, ":@ ", emoticonList, 2), emoticonList.get(1));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.frown_2x, 3, ":( ", emoticonList, 3), emoticonList.get(2));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.gasp_2x, 4, ":O ", emoticonList, 4), emoticonList.get(3));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.grin1_2x, 5, ":D ", emoticonList, 5), emoticonList.get(4));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.lough_2x, 6, ":)) ", emoticonList, 6), emoticonList.get(5));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.tongue_2x, 7, ":P ", emoticonList, 7), emoticonList.get(6));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.wink1_2x, 8, ";) ", emoticonList, 8), emoticonList.get(7));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.curly_lips_2x, 9, ":3 ", emoticonList, 9), emoticonList.get(8));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.kiss_2x, 10, ":* ", emoticonList, 10), emoticonList.get(9));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.sleepy_2x, 11, ":Z ", emoticonList, 11), emoticonList.get(10));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.glasses_2x, 12, "8) ", emoticonList, 12), emoticonList.get(11));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.sunglasses_2x, 13, "B| ", emoticonList, 13), emoticonList.get(12));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.upset1_2x, 14, ">:O ", emoticonList, 14), emoticonList.get(13));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.confused_2x, 15, "o.O ", emoticonList, 15), emoticonList.get(14));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.angel_2x, 16, "O:) ", emoticonList, 16), emoticonList.get(15));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.devil_2x, 17, "3:) ", emoticonList, 17), emoticonList.get(16));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.unsure1_2x, 18, ":\\ ", emoticonList, 18), emoticonList.get(17));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.cry_2x, 19, ":'( ", emoticonList, 19), emoticonList.get(18));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.heart_2x, 20, "<3 ", emoticonList, 20), emoticonList.get(19));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.penguin_2x, 21, "<(\") ", emoticonList, 21), emoticonList.get(20));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.poop1_2x, 22, ":poop: ", emoticonList, 22), emoticonList.get(21));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.worried_2x, 23, ">:( ", emoticonList, 23), emoticonList.get(22));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.emabarassed_2x, 24, ":$ ", emoticonList, 24), emoticonList.get(23));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.zero_2x, 25, ":0 ", emoticonList, 25), emoticonList.get(24));

        // This line and the ones after must stay in the same order as their indexes 25 to 40.
        // Reordering them would pair resource ids with the wrong list entries.
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.three_2x, 26, "::3 ", emoticonList, 26), emoticonList.get(25));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.four_2x, 27, ":4 ", emoticonList, 27), emoticonList.get(26));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.wave_2x, 28, ":-h ", emoticonList, 28), emoticonList.get(27));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.six_2x, 29, ":6 ", emoticonList, 29), emoticonList.get(28));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.eight_2x, 30, ":8 ", emoticonList, 30), emoticonList.get(29));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.nine_2x, 31, ":9 ", emoticonList, 31), emoticonList.get(30));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.twelve_2x, 32, ":12 ", emoticonList, 32), emoticonList.get(31));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.thinking_2x, 33, ":-? ", emoticonList, 33), emoticonList.get(32));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.thumbs_up_2x, 34, "(Y) ", emoticonList, 34), emoticonList.get(33));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.fiftyfour_2x, 35, ":54 ", emoticonList, 35), emoticonList.get(34));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.fiftysix_2x, 36, ":56 ", emoticonList, 36), emoticonList.get(35));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.sixty_2x, 37, ":60 ", emoticonList, 37), emoticonList.get(36));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.sixtyseven_2x, 38, ":67 ", emoticonList, 38), emoticonList.get(37));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.seventytwo_2x, 39, ":72 ", emoticonList, 39), emoticonList.get(38));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.broken_heart_2x, 40, "=(( ", emoticonList, 40), emoticonList.get(39));
        emoticonsByResId.put(androidx.datastore.preferences.b_2.d(R.drawable.eightyeight_2x, 41, ":88 ", emoticonList, 41), emoticonList.get(40));


        // Each text shortcut maps to a drawable for inline display. Some drawables have several
        // shortcuts. Because the patterns live in a HashMap, the order they are tried in is not
        // fixed. Overlap between them is settled in replaceSmileys.
        addPattern(R.drawable.poop1, ":poop:", emoticonPatterns);
        addPattern(R.drawable.emabarassed, ":oops:", emoticonPatterns);
        addPattern(R.drawable.smile, ":-)", emoticonPatterns);
        addPattern(R.drawable.smile, "=)", emoticonPatterns);
        addPattern(R.drawable.smile, ":)", emoticonPatterns);
        addPattern(R.drawable.smile, ":]", emoticonPatterns);
        addPattern(R.drawable.angry, ":@", emoticonPatterns);
        addPattern(R.drawable.frown, ":-(", emoticonPatterns);
        addPattern(R.drawable.frown, ":(", emoticonPatterns);
        addPattern(R.drawable.frown, ":[", emoticonPatterns);
        addPattern(R.drawable.frown, "=(", emoticonPatterns);
        addPattern(R.drawable.gasp, ":-O", emoticonPatterns);
        addPattern(R.drawable.gasp, ":O", emoticonPatterns);
        addPattern(R.drawable.gasp, ":-o", emoticonPatterns);
        // The trailing space is part of the literal text to match. A plain ":o" glued to following
        // text is not replaced.
        addPattern(R.drawable.gasp, ":o ", emoticonPatterns);
        addPattern(R.drawable.grin1, ":-D", emoticonPatterns);
        addPattern(R.drawable.grin1, ":D", emoticonPatterns);
        addPattern(R.drawable.grin1, "=D", emoticonPatterns);
        addPattern(R.drawable.lough, ":))", emoticonPatterns);
        addPattern(R.drawable.lough, ":-))", emoticonPatterns);
        addPattern(R.drawable.tongue, ":-P", emoticonPatterns);
        addPattern(R.drawable.tongue, ":P", emoticonPatterns);
        addPattern(R.drawable.tongue, ":-p", emoticonPatterns);
        // As with ":o ", the space must be present in the text for this to match.
        addPattern(R.drawable.tongue, ":p ", emoticonPatterns);
        addPattern(R.drawable.tongue, "=P", emoticonPatterns);
        addPattern(R.drawable.wink1, ";-)", emoticonPatterns);
        addPattern(R.drawable.wink1, ";)", emoticonPatterns);
        addPattern(R.drawable.curly_lips, ":3", emoticonPatterns);
        addPattern(R.drawable.kiss, ":-*", emoticonPatterns);
        addPattern(R.drawable.kiss, ":*", emoticonPatterns);
        addPattern(R.drawable.sleepy, ":Z", emoticonPatterns);
        addPattern(R.drawable.sleepy, ":z", emoticonPatterns);
        addPattern(R.drawable.glasses, "8-)", emoticonPatterns);
        addPattern(R.drawable.glasses, "8)", emoticonPatterns);
        addPattern(R.drawable.glasses, "B-)", emoticonPatterns);
        addPattern(R.drawable.glasses, "B)", emoticonPatterns);
        addPattern(R.drawable.sunglasses, "8-|", emoticonPatterns);
        addPattern(R.drawable.sunglasses, "8|", emoticonPatterns);
        addPattern(R.drawable.sunglasses, "B-|", emoticonPatterns);
        addPattern(R.drawable.sunglasses, "B|", emoticonPatterns);
        addPattern(R.drawable.upset1, ">:O", emoticonPatterns);
        addPattern(R.drawable.upset1, ">:-O", emoticonPatterns);
        addPattern(R.drawable.upset1, ">:o", emoticonPatterns);
        addPattern(R.drawable.upset1, ">:-o", emoticonPatterns);
        addPattern(R.drawable.confused, "o.O", emoticonPatterns);
        addPattern(R.drawable.confused, "O.o", emoticonPatterns);
        addPattern(R.drawable.confused, ":?", emoticonPatterns);
        addPattern(R.drawable.angel, "O:)", emoticonPatterns);
        addPattern(R.drawable.angel, "O:-)", emoticonPatterns);
        addPattern(R.drawable.angel, "o:-)", emoticonPatterns);
        addPattern(R.drawable.angel, "o:-)", emoticonPatterns);
        addPattern(R.drawable.devil, "3:)", emoticonPatterns);
        addPattern(R.drawable.devil, "3:-)", emoticonPatterns);
        addPattern(R.drawable.devil, ":X", emoticonPatterns);
        addPattern(R.drawable.devil, ":x", emoticonPatterns);
        addPattern(R.drawable.unsure1, ":-/", emoticonPatterns);
        addPattern(R.drawable.unsure1, ":\\", emoticonPatterns);
        addPattern(R.drawable.unsure1, ":-\\", emoticonPatterns);
        addPattern(R.drawable.cry, ":'(", emoticonPatterns);
        addPattern(R.drawable.heart, "<3", emoticonPatterns);
        addPattern(R.drawable.penguin, "<(\")", emoticonPatterns);
        addPattern(R.drawable.worried, ">:(", emoticonPatterns);
        addPattern(R.drawable.worried, ">:-(", emoticonPatterns);
        addPattern(R.drawable.emabarassed, ":-$", emoticonPatterns);
        addPattern(R.drawable.emabarassed, ":$", emoticonPatterns);
        addPattern(R.drawable.zero, ":0", emoticonPatterns);
        addPattern(R.drawable.three, "::3", emoticonPatterns);
        addPattern(R.drawable.four, ":4", emoticonPatterns);
        addPattern(R.drawable.wave, ":-h", emoticonPatterns);
        addPattern(R.drawable.six, ":6", emoticonPatterns);
        addPattern(R.drawable.eight, ":8", emoticonPatterns);
        addPattern(R.drawable.nine, ":9", emoticonPatterns);
        addPattern(R.drawable.twelve, ":12", emoticonPatterns);
        addPattern(R.drawable.thinking, ":-?", emoticonPatterns);
        addPattern(R.drawable.thumbs_up, "(Y)", emoticonPatterns);
        addPattern(R.drawable.thumbs_up, "(y)", emoticonPatterns);
        addPattern(R.drawable.fiftyfour, ":54", emoticonPatterns);
        addPattern(R.drawable.fiftysix, ":56", emoticonPatterns);
        addPattern(R.drawable.sixty, ":60", emoticonPatterns);
        addPattern(R.drawable.sixtyseven, ":67", emoticonPatterns);
        addPattern(R.drawable.seventytwo, ":72", emoticonPatterns);
        addPattern(R.drawable.broken_heart, "=((", emoticonPatterns);
        addPattern(R.drawable.eightyeight, ":88", emoticonPatterns);
    }

    static {
        spannableFactory = Spannable.Factory.getInstance();
    }

    /**
     * Returns a Spannable of the text with ImageSpans over every recognised shortcut. Null text
     * gives an empty builder, not null. Shortcuts are matched literally anywhere, including inside
     * words.
     */
    public static Spannable replaceSmileys(Context context, CharSequence text) {

        if (text == null)
            return new SpannableStringBuilder("");

        // A new Spannable is built, so the spans are never set on the caller's CharSequence
        // object.
        Spannable spannable = spannableFactory.newSpannable(text);
        // Because map order is arbitrary, the span rules below make the longest overlapping match
        // win. Take ":))". If ":)" is placed first at 0 to 2, the later ":))" match at 0 to 3
        // covers it, removes it and takes its place. If ":))" comes first, the ":)" match at 0 to
        // 2 meets a span reaching past its end and is skipped.
        for (Map.Entry<Pattern, Integer> entry : emoticonPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Spans lying wholly inside the current match are dropped so the larger image
                // replaces them.
                for (ImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else {
                        // A span that reaches outside this match belongs to a longer or crossing
                        // shortcut. The match is left unmarked, so images never overlap.
                        set = false;
                        break;
                    }
                // EXCLUSIVE_EXCLUSIVE means text typed at either edge of the shortcut does not
                // join the image span.
                if (set)
                    spannable.setSpan(new ImageSpan(context, entry.getValue()),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private static void addPattern(int drawableId, String key,
                                   HashMap emoticonPatterns) {
        // quote makes characters such as ')', '(', '*', '?' and '$' match literally rather than as
        // regex syntax.
        emoticonPatterns.put(Pattern.compile(Pattern.quote(key)), drawableId);
    }
}
