/*
 * Checks mention handling end to end: AtUtils encodes an id and a name into text, AtStringBuilder
 * turns those codes into spans and collects their ids, and AtManager decides whether a message
 * mentions a given user. The first test works on an EditText's own Editable, the second on a plain
 * string with a colouring handler.
 */
package com.quadania.component.at;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A mention typed into an edit box is drawn as the name and read back as the member's id. */
@RunWith(RobolectricTestRunner.class)
public class AtStringBuilderTest {

    @Test
    public void mentionInsertedInEditTextIsShownAsNameAndReadBackAsId() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setText("hi ");
        edit.getText().append(AtUtils.getTWAtCodingFromId("12", "Tom"));
        edit.getText().append(AtUtils.getTWAtCodingFromId(AtUtils.AT_ALL, "all"));

        AtStringBuilder builder = new AtStringBuilder(edit.getText());
        builder.addAtSpannable(new DefaultAtStringMatchingHandler(RuntimeEnvironment.getApplication()), 30, 2);

        // Ids come back comma-joined in text order, with the all marker as an id of its own.
        assertEquals("12,all", builder.getAtIds());
        AtTextSpan[] spans = builder.getSpans(0, builder.length(), AtTextSpan.class);
        assertEquals(2, spans.length);
        // The first span starts at 3, right after "hi ".
        assertEquals(3, builder.getSpanStart(spans[0]));
        // getCopyStr gives the plain display form, each mention followed by a space.
        assertEquals("hi @Tom @all ", AtUtils.getCopyStr(edit.getText().toString()));
    }

    @Test
    public void addAtStringReplacesMarkersWithNamesAndAllWithItsLabel() {
        AtStringBuilder builder = new AtStringBuilder(
                AtUtils.getTWAtCodingFromId("5", "Ann") + "x" + AtUtils.getTWAtCodingFromId(AtUtils.AT_ALL, "all"));
        builder.addAtString(new DefaultAtStringMatchingHandler(RuntimeEnvironment.getApplication(), 0xff0000ff));

        // With this handler a member shows by name and the all mention as 所有人, each followed by a
        // space.
        assertEquals("@Ann x@所有人 ", builder.toString());
        assertEquals(2, builder.getSpans(0, builder.length(), android.text.style.ForegroundColorSpan.class).length);
        // addAtString only colours names, so no ids are gathered, unlike addAtSpannable.
        assertEquals("", builder.getAtIds());
        // Exclusive-exclusive flags keep text typed at either edge of a name out of its colour.
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder.getSpanFlags(
                builder.getSpans(0, 1, android.text.style.ForegroundColorSpan.class)[0]));
    }

    @Test
    public void mentionOfMeCountsOnlyFromOthers() {
        AtManager m = AtManager.getInstance();
        // Ids match whole: 12 is found in "5,12" but not in "5,123", and an all mention sent by 12
        // does not count for 12.
        assertEquals(true, m.hasAtMe(1, "5,12", "3", "12"));
        assertEquals(false, m.hasAtMe(1, "5,123", "3", "12"));
        assertEquals(false, m.hasAtMe(1, "all", "12", "12"));
        // The two-argument form reads the encoded text itself.
        assertEquals(true, m.hasAtMe("a" + AtUtils.getTWAtCodingFromId("12", "Me"), "12"));
    }
}
