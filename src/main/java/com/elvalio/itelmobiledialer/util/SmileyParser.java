/*
 * Turns text emoticons into inline images and keeps a fixed catalogue of emoticons. A static
 * initializer fills emoticonList with 41 entries, indexes them in emoticonsByResId, and registers
 * literal text patterns in emoticonPatterns, each mapped to a drawable resource. replaceSmileys
 * wraps the text in a Spannable, runs every pattern over it, and sets an ImageSpan over each
 * match. A match may replace image spans it fully covers, but it is skipped if it cuts across one.
 * All state is static and filled once at class load; nothing in this class changes it afterwards.
 */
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

    /**
     * Maps each compiled literal pattern to the drawable id drawn in its place. Pattern keeps
     * identity equality, so every addPattern call adds its own entry, even for repeated text, and
     * the HashMap visits entries in no fixed order.
     */
    private static final HashMap<Pattern, Integer> emoticonPatterns;
    /**
     * Index of emoticonList by each entry's emoticonId, built in the static block; an id repeated
     * in the list would keep only the last entry.
     */
    public static final HashMap<Integer, Emoticon> emoticonsByResId;
    /**
     * Emoticons in insertion order; the list uses the _2x drawables, separate from the plain
     * drawables the patterns map to.
     */
    public static final ArrayList<Emoticon> emoticonList;
    /**
     * Shared factory used by replaceSmileys to wrap its input; set in the second static block,
     * which runs after the first in source order.
     */
    private static final Spannable.Factory spannableFactory;

    //Define emoticons
    static {
        emoticonPatterns = new HashMap<Pattern, Integer>();
        emoticonsByResId = new HashMap<Integer, Emoticon>();
        emoticonList = new ArrayList<Emoticon>();

        // Each call passes a _2x drawable, a running number from 1 to 41, and the emoticon text
        // followed by a space.
        emoticonList.add(new Emoticon(R.drawable.smile_2x, 1, ":) "));
        emoticonList.add(new Emoticon(R.drawable.angry_2x, 2, ":@ "));
        emoticonList.add(new Emoticon(R.drawable.frown_2x, 3, ":( "));
        emoticonList.add(new Emoticon(R.drawable.gasp_2x, 4, ":O "));
        emoticonList.add(new Emoticon(R.drawable.grin1_2x, 5, ":D "));
        emoticonList.add(new Emoticon(R.drawable.lough_2x, 6, ":)) "));
        emoticonList.add(new Emoticon(R.drawable.tongue_2x, 7, ":P "));
        emoticonList.add(new Emoticon(R.drawable.wink1_2x, 8, ";) "));
        emoticonList.add(new Emoticon(R.drawable.curly_lips_2x, 9, ":3 "));
        emoticonList.add(new Emoticon(R.drawable.kiss_2x, 10, ":* "));
        emoticonList.add(new Emoticon(R.drawable.sleepy_2x, 11, ":Z "));
        emoticonList.add(new Emoticon(R.drawable.glasses_2x, 12, "8) "));
        emoticonList.add(new Emoticon(R.drawable.sunglasses_2x, 13, "B| "));
        emoticonList.add(new Emoticon(R.drawable.upset1_2x, 14, ">:O "));
        emoticonList.add(new Emoticon(R.drawable.confused_2x, 15, "o.O "));
        emoticonList.add(new Emoticon(R.drawable.angel_2x, 16, "O:) "));
        emoticonList.add(new Emoticon(R.drawable.devil_2x, 17, "3:) "));
        emoticonList.add(new Emoticon(R.drawable.unsure1_2x, 18, ":\\ "));
        emoticonList.add(new Emoticon(R.drawable.cry_2x, 19, ":'( "));
        emoticonList.add(new Emoticon(R.drawable.heart_2x, 20, "<3 "));
        emoticonList.add(new Emoticon(R.drawable.penguin_2x, 21, "<(\") "));
        emoticonList.add(new Emoticon(R.drawable.poop1_2x, 22, ":poop: "));
        emoticonList.add(new Emoticon(R.drawable.worried_2x, 23, ">:( "));
        emoticonList.add(new Emoticon(R.drawable.emabarassed_2x, 24, ":$ "));
        emoticonList.add(new Emoticon(R.drawable.zero_2x, 25, ":0 "));

        emoticonList.add(new Emoticon(R.drawable.three_2x, 26, "::3 "));
        emoticonList.add(new Emoticon(R.drawable.four_2x, 27, ":4 "));
        emoticonList.add(new Emoticon(R.drawable.wave_2x, 28, ":-h "));
        emoticonList.add(new Emoticon(R.drawable.six_2x, 29, ":6 "));
        emoticonList.add(new Emoticon(R.drawable.eight_2x, 30, ":8 "));
        emoticonList.add(new Emoticon(R.drawable.nine_2x, 31, ":9 "));
        emoticonList.add(new Emoticon(R.drawable.twelve_2x, 32, ":12 "));
        emoticonList.add(new Emoticon(R.drawable.thinking_2x, 33, ":-? "));
        emoticonList.add(new Emoticon(R.drawable.thumbs_up_2x, 34, "(Y) "));
        emoticonList.add(new Emoticon(R.drawable.fiftyfour_2x, 35, ":54 "));
        emoticonList.add(new Emoticon(R.drawable.fiftysix_2x, 36, ":56 "));
        emoticonList.add(new Emoticon(R.drawable.sixty_2x, 37, ":60 "));
        emoticonList.add(new Emoticon(R.drawable.sixtyseven_2x, 38, ":67 "));
        emoticonList.add(new Emoticon(R.drawable.seventytwo_2x, 39, ":72 "));
        emoticonList.add(new Emoticon(R.drawable.broken_heart_2x, 40, "=(( "));
        emoticonList.add(new Emoticon(R.drawable.eightyeight_2x, 41, ":88 "));
        // Built only once the list is complete, so the index covers all 41 entries.
        for (Emoticon emoticon : emoticonList)
            emoticonsByResId.put(emoticon.emoticonId, emoticon);


        // Keys are quoted by addPattern and match as literal text, so characters such as ), (, |
        // or * match themselves. Matching is case-sensitive, which is why forms like :O and :-o
        // are registered separately.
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
        // The trailing space is part of the match, so the image also covers that space, and an :o
        // at the very end of the text with no space after it is not replaced.
        addPattern(R.drawable.gasp, ":o ", emoticonPatterns);
        addPattern(R.drawable.grin1, ":-D", emoticonPatterns);
        addPattern(R.drawable.grin1, ":D", emoticonPatterns);
        addPattern(R.drawable.grin1, "=D", emoticonPatterns);
        addPattern(R.drawable.lough, ":))", emoticonPatterns);
        addPattern(R.drawable.lough, ":-))", emoticonPatterns);
        addPattern(R.drawable.tongue, ":-P", emoticonPatterns);
        addPattern(R.drawable.tongue, ":P", emoticonPatterns);
        addPattern(R.drawable.tongue, ":-p", emoticonPatterns);
        // Same as :o above: the space is matched and replaced along with :p.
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
        // Runs after the emoticon block; the first block does not use the factory, so the order is
        // harmless.
        spannableFactory = Spannable.Factory.getInstance();
    }

    /**
     * Returns a Spannable of the text with ImageSpans over every emoticon found; context is used
     * to build each ImageSpan from its drawable id. Overlaps resolve so the longer emoticon wins
     * whatever order the map yields. For ":))", if ":)" is placed first on 0..2, the later ":))"
     * match on 0..3 covers it, removes it and takes its place. If ":))" comes first, the ":)"
     * match on 0..2 finds a span ending at 3, past its end, and is skipped.
     */
    public static Spannable replaceSmileys(Context context, CharSequence text) {

        // Null input yields an empty builder rather than an exception.
        if (text == null)
            return new SpannableStringBuilder("");

        Spannable spannable = spannableFactory.newSpannable(text);
        // All matches of one pattern are handled before the next pattern runs, so later patterns
        // see the spans set by earlier ones.
        for (Map.Entry<Pattern, Integer> entry : emoticonPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                // set stays true only while every existing image span in the match range lies
                // wholly inside it.
                boolean set = true;
                // Spans lying inside the match are removed so the wider match replaces them with
                // its own single image.
                for (ImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class))
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end())
                        spannable.removeSpan(span);
                    else {
                        // An existing image span reaching past either end of this match belongs to
                        // a wider or offset emoticon, so this match is left as text.
                        set = false;
                        break;
                    }
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at
                // its edges.
                if (set)
                    spannable.setSpan(new ImageSpan(context, entry.getValue()),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Quotes key so it compiles as literal text and stores it with drawableId; the map parameter
     * is a raw HashMap, so the put is unchecked.
     */
    private static void addPattern(int drawableId, String key,
                                   HashMap emoticonPatterns) {
        emoticonPatterns.put(Pattern.compile(Pattern.quote(key)), drawableId);
    }
}
