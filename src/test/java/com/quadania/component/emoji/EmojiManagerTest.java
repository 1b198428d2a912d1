/*
 * Checks EmojiManager's handling of [#&n] codes. addEmojiText lays image spans over known codes,
 * rewrites unknown ones to [表情], and replaces its spans on a second run rather than stacking them.
 * addEmojiTextOnly shows names, removeEmoji drops codes, and getUserExpressions keeps only known
 * e_ ids.
 */
package com.quadania.component.emoji;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Emoji codes in message text become image spans, or names, and unknown codes a placeholder. */
@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {

    @Test
    public void emojiCodesBecomeImageSpans() {
        EmojiManager manager = EmojiManager.init(RuntimeEnvironment.getApplication());
        SpannableStringBuilder text = new SpannableStringBuilder("a[#&1]b[#&999]c[#&88]");

        manager.addEmojiText(text, 40);

        // Codes 1 and 88 are known and keep their text under a span; 999 is unknown and becomes
        // [表情].
        assertEquals("a[#&1]b[表情]c[#&88]", text.toString());
        EmojiImageSpan[] spans = text.getSpans(0, text.length(), EmojiImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(1, text.getSpanStart(spans[0]));
        // The first span covers "[#&1]", offsets 1 to 6.
        assertEquals(6, text.getSpanEnd(spans[0]));
        // The drawable's bounds take the size passed in, 40.
        assertEquals(40, spans[0].getDrawable().getBounds().width());

        // a second pass replaces the spans instead of stacking them
        manager.addEmojiText(text, 40);
        assertEquals(2, text.getSpans(0, text.length(), EmojiImageSpan.class).length);
    }

    @Test
    public void textOnlyShowsNamesAndRemoveDropsCodes() {
        EmojiManager manager = EmojiManager.init(RuntimeEnvironment.getApplication());
        assertEquals("[微笑]x[OK]", manager.addEmojiTextOnly(new SpannableStringBuilder("[#&1]x[#&88]")).toString());
        assertEquals("ab", manager.removeEmoji("a[#&3]b[#&3]"));
        // Of e_78, e_999 and e_21, two are known.
        assertEquals(2, manager.getUserExpressions("e_78,e_999,e_21").size());
    }
}
