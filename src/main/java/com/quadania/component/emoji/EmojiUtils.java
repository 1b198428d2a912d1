/*
 * Static helpers that build an emoji's in-text coding from its id and derive the server code from
 * that coding.
 */
package com.quadania.component.emoji;

import java.util.regex.Pattern;

public class EmojiUtils {

    private static final String TW_SERVER_FORMAT = "e_%s";
    private static final String TW_EMOJI_FORMAT = "[#&%s]";
    private static final String TW_NUM_MATCH = "[^0-9]";

    /**
     * For example, id "12" gives "[#&12]".
     */
    public static String getTWEmojiCodingFromId(String emojiCodeId){
        return String.format(TW_EMOJI_FORMAT, emojiCodeId);
    }

    /**
     * 根据表情的coding获取台服指定的编码
     */
    public static String getTwServerCodeFromEmojiCode(String emojiCode) {
        // Every non-digit character is removed, so "[#&12]" becomes "12", which formats as "e_12".
        Pattern p = Pattern.compile(TW_NUM_MATCH);
        String num = p.matcher(emojiCode).replaceAll("").trim().toString();
        return String.format(TW_SERVER_FORMAT, num);
    }

}
