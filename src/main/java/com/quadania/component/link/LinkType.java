/*
 * Bit flags for link kinds, OR-ed together into the mask that extractLinks reads; ALL sets all
 * four bits, giving 0xF.
 */
package com.quadania.component.link;

public class LinkType {
    public static final int URL = 0x1;
    public static final int EMAIL = 0x2;
    public static final int PHONE = 0x4;
    public static final int CUSTOM = 0x8;

    public static final int ALL = URL | EMAIL | PHONE | CUSTOM;
}
