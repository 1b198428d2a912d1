/*
 * Checks LinkExtractor's scan of text under a type mask. Results come in text order with type,
 * content and offsets; the mask limits which kinds are found; a mask of 0 gives null rather than
 * an empty list.
 */
package com.quadania.component.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Links, e-mail addresses and phone numbers are found in message text. */
@RunWith(RobolectricTestRunner.class)
public class LinkExtractorTest {

    @Test
    public void urlAndEmailFoundInOrderWithoutOverlaps() {
        String s = "见 http://example.com/a 或写信 tom@mail.example.com";
        ArrayList<LinkSpan> links = LinkExtractor.getInstance().extractLinks(s, LinkType.ALL);

        assertEquals(2, links.size());
        assertEquals(LinkType.URL, links.get(0).getType());
        assertEquals("http://example.com/a", links.get(0).getContent().toString());
        assertEquals(LinkType.EMAIL, links.get(1).getType());
        assertEquals("tom@mail.example.com", links.get(1).getContent().toString());
        // The begin index is the offset in the whole string, each Chinese character counting as
        // one.
        assertEquals(s.indexOf("tom"), links.get(1).getBeginIndex());
    }

    @Test
    public void phoneFoundAndMaskSelectsScanners() {
        ArrayList<LinkSpan> links = LinkExtractor.getInstance().extractLinks("13812345678", LinkType.PHONE);
        assertEquals(1, links.size());
        assertEquals(LinkType.PHONE, links.get(0).getType());
        // The end index is exclusive: an 11-digit number from 0 ends at 11.
        assertEquals(11, links.get(0).getEndIndex());

        // With only the EMAIL bit set, a URL yields an empty list.
        assertEquals(0, LinkExtractor.getInstance().extractLinks("http://example.com", LinkType.EMAIL).size());
        assertNull(LinkExtractor.getInstance().extractLinks("http://example.com", 0));
    }
}
