/*
 * Turns text carrying <must>{json}</must> markers into a SpannableString for a TextView.
 * getHyperlinks strips each marker, keeps the JSON's "n" value as the visible text, and records
 * its position and its "t" value in a HyperlinkItem. Each recorded item then gets a MyClick span
 * and a colour span over that text, and MyClick opens the activity named by "t" when tapped. The
 * result is set on the given TextView and also returned. When no marker is found at all,
 * MClickableLink is asked to add clicks to the view instead.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.account.BindingActivity;
import com.quadania.tw.activity.account.MineDetailEditActivity;
import com.quadania.tw.activity.chat.AddFriendActivity;
import com.quadania.tw.activity.company.ComCreateActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperlinkUtils {
    /**
     * [\s\S] lets a payload span line breaks, and the lazy *? stops at the first closing tag, so
     * two markers in one string match separately instead of as one run from the first <must> to
     * the last </must>.
     */
    private final static String hyperlinkPattern = "<must>([\\s\\S]*?)</must>";
    private final static String startStr = "<must>";
    private final static String endStr = "</must>";
    private final static String UPDATE_INFO_PAGE = "updateInfoPage";
    private final static String INVITE_FRIEND_PAGE = "inviteFriendPage";
    private final static String CREATE_COMPANY_PAGE = "createCompanyPage";
    private final static String JOIN_COMPANY_PAGE = "joinCompanyPage";

    /**
     * One replaced marker. startIndex and endIndex bound the visible text in the rewritten string,
     * with the end exclusive. function is the "t" value that MyClick dispatches on, oldContent is
     * the whole marker and newContent is what replaced it.
     */
    static class HyperlinkItem {
        public int startIndex;
        public int endIndex;
        public String function;
        public String oldContent;
        public String newContent;
    }

    public static SpannableString getHyperlinks(Context context, String content, TextView mTextView) {
        // Set on any match, even one whose JSON fails to parse, so such text skips the
        // MClickableLink call at the end.
        boolean isHyperLink = false;
        List<HyperlinkItem> listData = new ArrayList<HyperlinkItem>();
        if (!TextUtils.isEmpty(content)) {
            Pattern p = Pattern.compile(hyperlinkPattern);
            Matcher m = p.matcher(content);
            while (m.find()) {
                isHyperLink = true;
                String findStr = m.group();
                int findStart = m.start();
                int startIndex = startStr.length();
                // The lazy pattern guarantees the first closing tag in findStr is the one that
                // ends it, so the payload lies strictly between the two tags.
                int endIndex = findStr.indexOf(endStr);
                String tempStr = findStr.substring(startIndex, endIndex);
                HyperlinkItem item = new HyperlinkItem();
                item.oldContent = findStr;
                item.startIndex = findStart;
                try {
                    JSONObject object = new JSONObject(tempStr);
                    // optString yields an empty string for a missing key, so function is never
                    // null for items that reach listData, and a missing "n" gives a zero-length
                    // span.
                    String key = object.optString("t");
                    String value = object.optString("n");
                    item.function = key;
                    item.newContent = value;
                    item.endIndex = item.startIndex + value.length();
                    listData.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    item.newContent = "";
                }
                // item is never null here; when the JSON fails to parse, the marker is removed
                // without adding a span.
                if (item != null) {
                    // Only the marker at this position is swapped, so identical markers each get
                    // their own span.
                    content = content.substring(0, item.startIndex) + item.newContent
                            + content.substring(item.startIndex + item.oldContent.length());
                    // The matcher is rebuilt on the edited string and the search restarts from its
                    // beginning; the replaced marker is gone, so the next find reaches the next
                    // marker. Earlier items keep valid offsets because later edits lie to their
                    // right. Example: 'Go <must>{"t":"inviteFriendPage","n":"invite"}</must> now'
                    // becomes 'Go invite now' with a span over 3..9.
                    m = p.matcher(content);
                }
            }
        }
        SpannableString spannableString = new SpannableString(content);
        if (isHyperLink) {
            for (HyperlinkItem item : listData) {
                MyClick cl = new MyClick(context, item);
                spannableString.setSpan(cl, item.startIndex, item.endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_reply)), item.startIndex, item.endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        mTextView.setText(spannableString);
        if (!isHyperLink) {
            MClickableLink.getInstance().addClick(context, mTextView);
        }
        return spannableString;
    }

    static class MyClick extends ClickableSpan {
        private final Context mContext;
        private HyperlinkItem item;

        public MyClick(Context context, HyperlinkItem item) {
            mContext = context;
            this.item = item;
        }

        @Override
        public void updateDrawState(
                TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link text red and without an underline, whatever colour the paint carried
            // in.
            ds.setColor(Color.RED);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Clicks are ignored while Utils.isFastDoubleClick3() returns true. A function value
            // matching none of the four page keys opens nothing.
            if (!Utils.isFastDoubleClick3()) {
                Intent intent = new Intent();
                if (item.function.equals(UPDATE_INFO_PAGE)) {
                    intent.setClass(mContext, MineDetailEditActivity.class);
                    mContext.startActivity(intent);
                } else if (item.function.equals(INVITE_FRIEND_PAGE)) {
                    intent.setClass(mContext, AddFriendActivity.class);
                    mContext.startActivity(intent);
                } else if (item.function.equals(CREATE_COMPANY_PAGE)) {
                    intent.setClass(mContext, ComCreateActivity.class);
                    mContext.startActivity(intent);
                } else if (item.function.equals(JOIN_COMPANY_PAGE)) {
                    intent.setClass(mContext, BindingActivity.class);
                    mContext.startActivity(intent);
                }
            }
        }
    }
}
