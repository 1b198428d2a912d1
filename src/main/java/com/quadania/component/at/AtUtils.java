/*
 * Defines the mention marker format and static helpers that build, detect, parse and strip it. A
 * marker is either full, "[#&@<id>|@<name>|F0F2]", or short, "[#&@<id>]", where id is digits or
 * "all"; AT_REX matches both. The scanning helpers run AT_REX over the content and split on "|" to
 * take the id from the first part and the name from the second. isToAt decides from typed input
 * whether a freshly typed "@" should open a mention.
 */
package com.quadania.component.at;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtUtils {

    public static final String AT_KEY_FORMAT = "#&@%s";
    private static final String AT_FORMAT = "[" + AT_KEY_FORMAT + "|@%s|F0F2]";
    public static final String AT_HEAD = "@";
    public static final String AT_ALL = "all";
    public static final String AT_REX = "(\\[#&@(\\d+|all)\\|\\@.*?\\|F0F2\\])|(\\[#&@(\\d+|all)\\])";
    /**
     * Applied only to the part before the first "|", so it picks the id, not the name.
     */
    public static final String AT_ID_REX = "[\\d]+|" + AT_ALL;
    public static final String AT_REX_ID_SPLIT = "\\|";
    public static final String REX_NUM_CHAR = "[a-zA-Z0-9]+";

    public static String getTWAtCodingFromId(String id, String oriName) {
        return String.format(AT_FORMAT, id, oriName);
    }

    public static String getTWAtCodingKey(String id) {
        return String.format(AT_KEY_FORMAT, id);
    }

    public static String getAtStringByName(String name) {
        return AT_HEAD + name;
    }

    /**
     * True when input ends with an "@" that is either the whole input or follows a character that
     * is not an ASCII letter or digit; e.g. "hi @" is true and "a@" is false.
     */
    public static boolean isToAt(String input) {
        boolean b = false;
        if (!TextUtils.isEmpty(input) && input.endsWith(AT_HEAD)) {
            if (input.length() == 1) {
                b = true;
            } else {
                char c = input.charAt(input.length() - 2);
                Pattern pattern = Pattern.compile(REX_NUM_CHAR);
                Matcher matcher = pattern.matcher(c + "");
                if (!matcher.matches()) {
                    b = true;
                }
            }
        }
        return b;
    }

    public static boolean isToAt(String input, int start, int before) {
        boolean b = false;
        // Only a single-character insert (before == 0) of "@" at start qualifies; the
        // preceding-character test looks at the character just before start.
        if (!TextUtils.isEmpty(input) && before == 0 && input.substring(start, start + 1).equals(AT_HEAD)) {
            if (start == 0) {
                b = true;
            } else {
                char c = input.charAt(start - 1);
                Pattern pattern = Pattern.compile(REX_NUM_CHAR);
                Matcher matcher = pattern.matcher(c + "");
                if (!matcher.matches()) {
                    b = true;
                }
            }
        }
        return b;
    }

    /****
     * 获得@的昵称 ***
     */
    public static String getAtNameFromMatchString(String string) {
        // A full marker splits into "[#&@12", "@x" and "F0F2]", and the middle part plus a
        // trailing space, "@x ", is returned; a short marker has no "|" and yields "".
        String[] splits = string.split(AT_REX_ID_SPLIT);
        String s = "";
        if (splits != null && splits.length >= 2) {
            String returnStr = splits[1];
            s = returnStr + " ";
        }
        return s;
    }

    /**
     * Same scan as AtStringBuilder.getAtIds, for a plain string.
     */
    public static String getAtIds(String content) {
        String result = "";
        Matcher matcher = Pattern.compile(AtUtils.AT_REX).matcher(content);
        while (matcher.find()) {
            CharSequence atString = content.subSequence(matcher.start(), matcher.end());
            CharSequence atId = getIdFromAtString(atString);
            if (!TextUtils.isEmpty(atId)) {
                result += TextUtils.isEmpty(result) ? atId.toString() : "," + atId.toString();
            }
        }
        return result;
    }

    /**
     * The first match is replaced in content and later ones in result; each replace removes every
     * equal copy of that marker. When content has no marker, "" is returned.
     */
    public static String getRemoveAtStr(String content) {
        String result = "";
        Matcher matcher = Pattern.compile(AtUtils.AT_REX).matcher(content);
        while (matcher.find()) {
            CharSequence atString = content.subSequence(matcher.start(), matcher.end());
            if (TextUtils.isEmpty(result)) {
                result = content.replace(atString, "");
            } else {
                result = result.replace(atString, "");
            }
        }
        return result;
    }

    public static String getCopyStr(String content) {
        String result = "";
        Matcher matcher = Pattern.compile(AtUtils.AT_REX).matcher(content);
        while (matcher.find()) {
            CharSequence atString = content.subSequence(matcher.start(), matcher.end());
            if (TextUtils.isEmpty(result)) {
                result = content.replace(atString, getAtNameFromMatchString(atString.toString()));
            } else {
                result = result.replace(atString, getAtNameFromMatchString(atString.toString()));
            }
        }
        return result;
    }

    /**
     * Same parsing as AtStringBuilder.getIdFromAtString; returns null when the first part holds no
     * digits or "all".
     */
    public static CharSequence getIdFromAtString(CharSequence at) {
        String[] split = at.toString().split(AT_REX_ID_SPLIT);
        if (split != null && split.length > 0) {
            Matcher matcher = Pattern.compile(AT_ID_REX).matcher(split[0]);
            if (matcher.find()) {
                return at.subSequence(matcher.start(), matcher.end());
            }
        }
        return null;
    }

}
