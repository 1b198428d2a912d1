/*
 * Integer codes for editor style commands, with two lookups. getValue maps a code to its command
 * name string, and getMenuBackgroundForsytleSpanType maps a code to its menu icon drawable. A code
 * not covered by a switch gives null or -1, and RichStyleSpanMenuView skips any code whose icon is
 * -1.
 */
package com.quadania.component.richtext.view;

import com.quadania.component.R;

/**
 * The codes run from 0 to 27 with no gaps. They are plain ints, so any int can be passed in, and
 * an unknown one falls through to the default results.
 */
public class StyleSpanType {
    /**
     * Codes 0 to 2 (BOLD, ITALIC, UNDERLINE) make up the font menu.
     */
    public static final int BOLD = 0;
    public static final int ITALIC = 1;
    public static final int UNDERLINE = 2;
    public static final int STRIKE = 3;
    public static final int SUBSCRIPT = 4;
    public static final int SUPERSCRIPT = 5;
    public static final int BLOCKQUOTE = 6;
    public static final int CUT = 7;
    public static final int COPY = 8;
    public static final int PASTE = 9;
    public static final int HORIZONTALRULE = 10;
    /**
     * INDENT and OUTDENT are in the selection menu and in whilteList, so their buttons never stay
     * highlighted.
     */
    public static final int INDENT = 11;
    public static final int OUTDENT = 12;
    public static final int UNLINK = 13;
    /**
     * NUMBEREDLIST and BULLETEDLIST are in the selection menu and do toggle their highlight.
     */
    public static final int NUMBEREDLIST = 14;
    public static final int BULLETEDLIST = 15;
    public static final int REMOVEFORMAT = 16;
    public static final int PASTEFROMWORD = 17;
    public static final int PASTETEXT = 18;
    public static final int UNDO = 19;
    public static final int REDO = 20;
    public static final int JUSTIFYLEFT = 21;
    public static final int JUSTIFYCENTER = 22;
    public static final int JUSTIFYRIGHT = 23;
    public static final int JUSTIFYBLOCKT = 24;
    /**
     * CHECKBOX and NO_CHECKBOX are in whilteList too, so like INDENT and OUTDENT they act only
     * while pressed.
     */
    public static final int CHECKBOX = 25;
    public static final int NO_CHECKBOX = 26;
    public static final int RADIO = 27;


    /**
     * Returns the command name for a code; e.g. JUSTIFYBLOCKT (24) gives "justifyblock". Any code
     * with no case gives null.
     */
    public static String getValue(int styleSpanType) {
        String value = null;
        // The cases are not in numeric order, but each code appears in exactly one case.
        switch (styleSpanType) {
            case INDENT:
                value = "indent";
                break;
            case OUTDENT:
                value = "outdent";
                break;
            case BULLETEDLIST:
                value = "bulletedlist";
                break;
            case BOLD:
                value = "bold";
                break;
            case ITALIC:
                value = "italic";
                break;
            case UNDERLINE:
                value = "underline";
                break;
            case STRIKE:
                value = "strike";
                break;
            case SUBSCRIPT:
                value = "subscript";
                break;
            case SUPERSCRIPT:
                value = "superscript";
                break;
            case NUMBEREDLIST:
                value = "numberedlist";
                break;
            case BLOCKQUOTE:
                value = "blockquote";
                break;
            case PASTE:
                value = "paste";
                break;
            case PASTETEXT :
                value = "pastetext";
                break;
            case PASTEFROMWORD :
                value = "pastefromword";
                break;
            case CUT:
                value = "cut";
                break;
            case COPY:
                value = "copy";
                break;
            case UNLINK:
                value = "unlink";
                break;
            case REMOVEFORMAT :
                // This is the only name written in mixed case.
                value = "removeFormat";
                break;
            case JUSTIFYLEFT:
                value = "justifyleft";
                break;
            case JUSTIFYCENTER:
                value = "justifycenter";
                break;
            case JUSTIFYRIGHT:
                value = "justifyright";
                break;
            case JUSTIFYBLOCKT:
                value = "justifyblock";
                break;
            case  HORIZONTALRULE:
                value = "horizontalrule";
                break;
            // Both checkbox codes send the same command name; only their icons differ.
            case CHECKBOX:
            case NO_CHECKBOX:
                value = "checkbox";
                break;
            case RADIO:
                value = "radio";
                break;
            case UNDO :
                value = "undo";
                break;
            case REDO:
                value = "redo";
                break;

        }
        return value;
    }

    /**
     * Icons exist for just nine codes, the same nine that make up the two menu sets in
     * RichStyleSpanMenuView. Every other code gets -1.
     */
    public static int getMenuBackgroundForsytleSpanType(int sytleSpanType) {
        // -1 is the no-icon marker that setMenus checks for.
        int res = -1;
        switch (sytleSpanType) {

            case NUMBEREDLIST:
                res = R.drawable.section_num;
                break;

            case BULLETEDLIST:
                res = R.drawable.section_icon;
                break;
            case BOLD:
                res = R.drawable.weight;
                break;
            case ITALIC:
                res = R.drawable.italic;
                break;
            case UNDERLINE:
                res = R.drawable.underline;
                break;


            case CHECKBOX:
                res = R.drawable.checkbox;
                break;
            case NO_CHECKBOX:
                res = R.drawable.no_checkbox;
                break;
            case INDENT:
                res = R.drawable.right_section;
                break;
            case OUTDENT:
                res = R.drawable.left_section;
                break;

        }
        return res;
    }

}
