package ru.velrevan.rcsetup;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupItemTest {

    /** The red parts of the highlighted text. */
    private static List<String> red(String prev, String value) {
        SpannableString s = new SetupItem().highlightDiff(prev, value);
        List<String> parts = new ArrayList<>();
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            parts.add(value.substring(s.getSpanStart(span), s.getSpanEnd(span)));
        }
        return parts;
    }

    @Test
    public void highlightDiffMatchesSentencesAndMarksChangedWordsRed() {
        // A sentence found on both sides is left alone wherever it stands, even across lines.
        assertEquals(List.of("x."), red("a b. c.", "a x. c."));
        assertEquals(List.of(), red("one two. three.", "three.\none two."));
        // Unmatched sentences are compared word by word; an added one is red whole.
        assertEquals(List.of("soft ", " oil."), red("hard springs. 30 wt.", "soft springs. 30 wt. oil."));
        assertEquals(List.of("new."), red("", "new."));
    }
}
