package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;

import android.text.Spannable;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmileyParserTest {

    @Test
    public void shortcutBecomesImageAndPlainTextStaysPlain() {
        Spannable text = SmileyParser.replaceSmileys(RuntimeEnvironment.getApplication(), "Hi :) there");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));
        assertEquals("Hi :) there", text.toString());

        Spannable plain = SmileyParser.replaceSmileys(RuntimeEnvironment.getApplication(), "Hi there");
        assertEquals(0, plain.getSpans(0, plain.length(), ImageSpan.class).length);
    }

    @Test
    public void longerOverlappingShortcutWins() {
        Spannable text = SmileyParser.replaceSmileys(RuntimeEnvironment.getApplication(), ":)) ok");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
    }
}
