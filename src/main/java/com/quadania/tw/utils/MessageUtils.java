/*
 * Encodes a member card as a chat message and decodes it back. The message is a JSON object whose
 * type field is type_card and whose content field holds the card serialised by Gson as a string.
 * message2Card returns null for anything that is not such a card: bad JSON, another type, empty
 * content or malformed content.
 */
package com.quadania.tw.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quadania.tw.model.MemberModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {

    private static final String TYPE = "type";
    private static final String CONTENT = "content";

    public class MessageContentType {
        public static final String TYPE_CARD = "type_card";
        public static final String TYPE_LINK = "type_link";
        public static final String TYPE_TEXT = "type_text";
    }

    public static String card2Message(MemberModel card) {
        if (card == null) {
            return null;
        }
        // reset() is called on the caller's own object before serialising, so the passed card is
        // changed too.
        card.reset();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(TYPE, MessageContentType.TYPE_CARD);
            // Content is stored as a JSON string, not a nested object, so the card is encoded
            // twice and message2Card parses it twice.
            jsonObj.put(CONTENT, new Gson().toJson(card));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    public static MemberModel message2Card(String message) {
        JSONObject jsonObj = null;
        MemberModel card = null;
        try {
            jsonObj = new JSONObject(message);
        } catch (JSONException e) {
            return card;
        }
        String typeStr = jsonObj.optString(TYPE);
        if (MessageContentType.TYPE_CARD.equals(typeStr)) {
            String contentStr = jsonObj.optString(CONTENT);
            if (!TextUtils.isEmpty(contentStr)) {
                try {
                    card = new Gson().fromJson(contentStr, MemberModel.class);
                }catch (JsonSyntaxException e){}
            }
        }
        return card;
    }

}
