/*
 * Defines a pattern for text wrapped in <must> and </must> tags, and two filters for such matches.
 * The match filter rejects every match. The replace filter reads the text between the tags as JSON
 * and returns its "n" field. Its content method returns that inner text unchanged.
 */
package com.quadania.component.link.internal;

import android.text.TextUtils;
import android.text.util.Linkify;

import com.quadania.component.link.LinkSpan;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CustomScanner implements Scanner {
    private static final String startStr = "<must>";
    private static final String endStr = "</must>";

    /**
     * The lazy [\s\S]*? spans newlines and stops at the nearest closing tag, so
     * "<must>a</must>x<must>b</must>" gives two matches rather than one.
     */
    public static final Pattern CUSTOM = Pattern.compile("<must>([\\s\\S]*?)</must>");


    private final static Linkify.MatchFilter customStrMatchFilter = new Linkify.MatchFilter() {
        @Override
        public final boolean acceptMatch(CharSequence s, int start, int end) {
            return false;
        }
    };

    private final static MatchReplaceFilter matchReplaceFilter = new MatchReplaceFilter() {

        // Replaces the tagged JSON with its "n" field
        @Override
        public CharSequence replace(CharSequence s, int start, int end) {
            CharSequence findStr = s.subSequence(start,end);
            // Cuts the 6-character opening tag and the 7-character closing tag from the match. The
            // range start..end must cover a whole match, or subSequence gets bad indices. Example:
            // '<must>{"n":"Hi"}</must>' leaves '{"n":"Hi"}', and replace returns "Hi".
            CharSequence launchInfoStr = findStr.subSequence(startStr.length(),findStr.length()-endStr.length());
            // Empty inner text and invalid JSON both yield "". A JSON object without an "n" field
            // also gives "", because optString returns an empty string for a missing key.
            String replaceStr = "";
            if(!TextUtils.isEmpty(launchInfoStr)){
                try {
                    JSONObject jsonObject = new JSONObject(launchInfoStr.toString());
                    jsonObject.optString("t");
                    String display = jsonObject.optString("n");
                    replaceStr = display;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return replaceStr;
        }

        @Override
        public CharSequence content(CharSequence s, int start, int end) {
            CharSequence findStr = s.subSequence(start,end);
            return findStr.subSequence(startStr.length(),findStr.length()-endStr.length());
        }
    };

    @Override
    public void scan(ArrayList<LinkSpan> links, CharSequence s) {

    }

    /**
     * Pairs a display replacement for a match with the raw content it carries.
     */
    public interface MatchReplaceFilter{
        CharSequence replace(CharSequence s, int start, int end);
        CharSequence content(CharSequence s, int start, int end);
    }

}
