/*
 * Keeps one shared, ordered table of emoji entries, keyed by the coding string that EmojiUtils
 * derives from each numeric id, and uses it to turn codes in text into images, names or nothing.
 * The table is filled once in a static block; an instance is only needed for work that touches
 * resources (sizes, drawables), and getInstance works only after init has stored one. Text flows
 * in as a SpannableStringBuilder or String, EMOJI_REX finds the codes, the table is looked up, and
 * each code is replaced or given a span in place. getUserExpressions reads a comma list such as
 * DEFAULT_EMOJI and returns copies of the matching entries.
 */
package com.quadania.component.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.quadania.component.R;
import com.quadania.component.utils.PxUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
    private static final String TAG = "EmojiManager";
    /**
     * Comma-separated "e_" plus id entries in the form that getUserExpressions parses; order is
     * kept in the result.
     */
    public static final String DEFAULT_EMOJI = "e_78,e_21,e_43,e_77,e_3,"
            + "e_41,e_12,e_1,e_19,e_88,"
            + "e_62,e_17,e_40,e_49,e_22,"
            + "e_81,e_37,e_16,e_54,e_44,e_46";
    /**
     * Matches a literal "[#&" followed by one or more digits and "]", for example "[#&12]"; the
     * name and placeholder strings written back into text must never match it, or insertEmoji
     * would rescan them forever.
     */
    private static final String EMOJI_REX = "\\[\\#\\&\\d+\\]";
    private static final int EMOJI_NAME_COLOR = 0xFFFF0000;
    /**
     * Shared factory used by getEmojiText to wrap a coding string as a Spannable.
     */
    private static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Static and insertion-ordered, so iteration follows the addEmoji calls below (e_54 and e_90
     * come right after e_43), and a repeated key replaces the earlier entry.
     */
    private static LinkedHashMap<String, EmojiModel> emojis;
    private final Context mContext;
    private static EmojiManager instance;
    /**
     * Default emoji edge length in dp, converted to pixels with PxUtils.dip2px by the overloads
     * that take no size.
     */
    private float emojiSize = 22f;// dp

    public static EmojiManager getInstance() {
        // init must run first; otherwise every caller fails here instead of getting a null
        // manager.
        if (instance == null) {
            throw new IllegalStateException("the EmojiManager has not init");
        }
        return instance;
    }

    public static EmojiManager init(Context context) {
        // Each call replaces the stored instance, so later getInstance calls use the newest
        // context.
        instance = new EmojiManager(context);
        return instance;
    }

    public EmojiManager(Context context) {
        mContext = context;
    }

    public Map<String, EmojiModel> getEmojisMap() {
        return emojis;
    }

    static {
        emojis = new LinkedHashMap<String, EmojiModel>();
        addEmoji(R.drawable.e_1, "1", "[微笑]");
        addEmoji(R.drawable.e_2, "2", "[撇嘴]");
        addEmoji(R.drawable.e_3, "3", "[色]");
        addEmoji(R.drawable.e_4, "4", "[发呆]");
        addEmoji(R.drawable.e_5, "5", "[得意]");
        addEmoji(R.drawable.e_6, "6", "[流泪]");
        addEmoji(R.drawable.e_7, "7", "[害羞]");
        addEmoji(R.drawable.e_8, "8", "[闭嘴]");
        addEmoji(R.drawable.e_9, "9", "[睡]");
        addEmoji(R.drawable.e_10, "10", "[大哭]");
        addEmoji(R.drawable.e_11, "11", "[尴尬]");
        addEmoji(R.drawable.e_12, "12", "[发怒]");
        addEmoji(R.drawable.e_13, "13", "[调皮]");
        addEmoji(R.drawable.e_14, "14", "[呲牙]");
        addEmoji(R.drawable.e_15, "15", "[惊讶]");
        addEmoji(R.drawable.e_16, "16", "[难过]");
        addEmoji(R.drawable.e_17, "17", "[酷]");
        addEmoji(R.drawable.e_18, "18", "[冷汗]");
        addEmoji(R.drawable.e_19, "19", "[抓狂]");
        addEmoji(R.drawable.e_20, "20", "[吐]");
        addEmoji(R.drawable.e_21, "21", "[偷笑]");
        addEmoji(R.drawable.e_22, "22", "[可爱]");
        addEmoji(R.drawable.e_23, "23", "[白眼]");
        addEmoji(R.drawable.e_24, "24", "[傲慢]");
        addEmoji(R.drawable.e_25, "25", "[饥饿]");
        addEmoji(R.drawable.e_26, "26", "[困]");
        addEmoji(R.drawable.e_27, "27", "[惊恐]");
        addEmoji(R.drawable.e_28, "28", "[汗]");
        addEmoji(R.drawable.e_29, "29", "[憨笑]");
        addEmoji(R.drawable.e_30, "30", "[悠闲]");
        addEmoji(R.drawable.e_31, "31", "[奋斗]");
        addEmoji(R.drawable.e_32, "32", "[咒骂]");
        addEmoji(R.drawable.e_33, "33", "[疑问]");
        addEmoji(R.drawable.e_34, "34", "[嘘]");
        addEmoji(R.drawable.e_35, "35", "[晕]");
        addEmoji(R.drawable.e_36, "36", "[疯了]");
        addEmoji(R.drawable.e_37, "37", "[衰]");
        addEmoji(R.drawable.e_38, "38", "[骷髅]");
        addEmoji(R.drawable.e_39, "39", "[敲打]");
        addEmoji(R.drawable.e_40, "40", "[再见]");
        addEmoji(R.drawable.e_41, "41", "[擦汗]");
        addEmoji(R.drawable.e_42, "42", "[挖鼻孔]");
        addEmoji(R.drawable.e_43, "43", "[鼓掌]");
        addEmoji(R.drawable.e_54, "54", "[可怜]");
        addEmoji(R.drawable.e_90, "90", "[糗大了]");
        addEmoji(R.drawable.e_44, "44", "[坏笑]");
        addEmoji(R.drawable.e_45, "45", "[左哼哼]");
        addEmoji(R.drawable.e_46, "46", "[右哼哼]");
        addEmoji(R.drawable.e_47, "47", "[哈欠]");
        addEmoji(R.drawable.e_48, "48", "[鄙视]");
        addEmoji(R.drawable.e_49, "49", "[委屈]");
        addEmoji(R.drawable.e_50, "50", "[快哭了]");
        addEmoji(R.drawable.e_51, "51", "[阴险]");
        addEmoji(R.drawable.e_52, "52", "[亲亲]");
        addEmoji(R.drawable.e_53, "53", "[吓]");
        addEmoji(R.drawable.e_55, "55", "[菜刀]");
        addEmoji(R.drawable.e_56, "56", "[西瓜]");
        addEmoji(R.drawable.e_57, "57", "[啤酒]");
        addEmoji(R.drawable.e_58, "58", "[篮球]");
        addEmoji(R.drawable.e_59, "59", "[乒乓球]");
        addEmoji(R.drawable.e_60, "60", "[咖啡]");
        addEmoji(R.drawable.e_61, "61", "[饭]");
        addEmoji(R.drawable.e_62, "62", "[玫瑰花]");
        addEmoji(R.drawable.e_63, "63", "[凋谢]");
        addEmoji(R.drawable.e_64, "64", "[嘴唇]");
        addEmoji(R.drawable.e_65, "65", "[爱心]");
        addEmoji(R.drawable.e_66, "66", "[心碎]");
        addEmoji(R.drawable.e_67, "67", "[蛋糕]");
        addEmoji(R.drawable.e_68, "68", "[闪电]");
        addEmoji(R.drawable.e_69, "69", "[炸弹]");
        addEmoji(R.drawable.e_70, "70", "[刀]");
        addEmoji(R.drawable.e_71, "71", "[足球]");
        addEmoji(R.drawable.e_72, "72", "[瓢虫]");
        addEmoji(R.drawable.e_73, "73", "[便便]");
        addEmoji(R.drawable.e_74, "74", "[月亮]");
        addEmoji(R.drawable.e_75, "75", "[太阳]");
        addEmoji(R.drawable.e_76, "76", "[礼物]");
        addEmoji(R.drawable.e_77, "77", "[拥抱]");
        addEmoji(R.drawable.e_78, "78", "[强]");
        addEmoji(R.drawable.e_79, "79", "[弱]");
        addEmoji(R.drawable.e_80, "80", "[握手]");
        addEmoji(R.drawable.e_81, "81", "[胜利]");
        addEmoji(R.drawable.e_82, "82", "[抱拳]");
        addEmoji(R.drawable.e_83, "83", "[勾引]");
        addEmoji(R.drawable.e_84, "84", "[拳头]");
        addEmoji(R.drawable.e_85, "85", "[差劲]");
        addEmoji(R.drawable.e_86, "86", "[爱你]");
        addEmoji(R.drawable.e_87, "87", "[NO]");
        addEmoji(R.drawable.e_88, "88", "[OK]");
        addEmoji(R.drawable.e_89, "89", "[猪头]");

    }

    private static void addEmoji(EmojiModel emoji) {
        emojis.put(emoji.getCoding(), emoji);
    }

    private static void addEmoji(int resource, String id, String coding) {
        // The map key is the converted coding, not the raw id, so lookups must use the same
        // conversion.
        String codeStr = EmojiUtils.getTWEmojiCodingFromId(id);
        emojis.put(codeStr, new EmojiModel(resource, codeStr, coding));
    }


    /**
     * Replaces codes with their names in place (needName true) and returns the same builder, or
     * null when content is null or empty.
     */
    public Spannable addEmojiTextOnly(SpannableStringBuilder content) {
        Spannable outputStr = null;
        if (TextUtils.isEmpty(content)) {
            return outputStr;
        } else {
            int emojisize = PxUtils.dip2px(
                    mContext, emojiSize);
            addEmoji(content, emojisize, true);
            outputStr = content;
        }
        return outputStr;
    }

    /**
     * Same as the one-argument overload, but emojisize is already in pixels and is not converted
     * from dp.
     */
    public Spannable addEmojiText(SpannableStringBuilder content, int emojisize) {
        Spannable outputStr = null;
        if (TextUtils.isEmpty(content)) {
            return outputStr;
        } else {
            addEmoji(content, emojisize, false);
            outputStr = content;
        }
        return outputStr;
    }

    public Spannable addEmojiText(SpannableStringBuilder content) {
        Spannable outputStr = null;
        if (TextUtils.isEmpty(content)) {
            return outputStr;
        } else {
            int emojisize = PxUtils.dip2px(
                    mContext, emojiSize);
            addEmoji(content, emojisize, false);
            outputStr = content;
        }
        return outputStr;
    }

    public float getEmojiSize() {
        return emojiSize;
    }

    public void setEmojiSize(float emojiSize) {
        this.emojiSize = emojiSize;
    }

    public Spannable getEmojiText(EmojiModel model, float emojiSize) {

        // The span covers the whole word because the text is the coding itself, so the quoted
        // pattern matches from index 0 to its end.
        Spannable word = spannableFactory.newSpannable(model.getCoding());
        EmojiImageSpan span = new EmojiImageSpan(mContext, model.getDrawable());
        Matcher matcher = Pattern.compile(Pattern.quote(model.getCoding())).matcher(word);
        matcher.find();
        word.setSpan(span, matcher.start(), matcher.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return word;
    }

    public boolean addEmoji(SpannableStringBuilder spannable, int emojiSize, boolean needName) {
        if (insertEmoji(spannable, emojiSize, needName)) {
            return true;

        }
        return false;

    }

    /**
     * Replaces emoji codes in the text with image spans, or with the emoji names
     * when needName is set. Unknown codes become a generic placeholder.
     *
     * @param spannable text to change in place
     */
    public boolean insertEmoji(SpannableStringBuilder spannable, int emojiSize, boolean needName) {
        boolean ret = false;
        Matcher matcher = Pattern.compile(EMOJI_REX).matcher(spannable);
        while (matcher.find()) {
            boolean set = true;
            // Any EmojiImageSpan reaching outside this match makes the match skipped; spans lying
            // fully inside are removed first so a second pass does not stack a new span on an old
            // one.
            for (EmojiImageSpan span : spannable.getSpans(matcher.start(),
                    matcher.end(), EmojiImageSpan.class))
                if (spannable.getSpanStart(span) < matcher.start()
                        || spannable.getSpanEnd(span) > matcher.end()) {
                    set = false;
                    break;
                } else {
                    spannable.removeSpan(span);
                }
            if (set) {
                // ret turns true for every handled match, including unknown codes replaced by the
                // placeholder.
                ret = true;
                CharSequence coding = spannable.subSequence(matcher.start(), matcher.end());
                EmojiModel emoji = emojis.get(coding.toString());
                if (emoji != null) {
                    if (needName) {
                        spannable.replace(matcher.start(), matcher.end(), emoji.getName());
                        // The replacement changes the text length, so the matcher is rebuilt and
                        // scanning restarts at the beginning; already replaced names no longer
                        // match EMOJI_REX.
                        matcher = Pattern.compile(EMOJI_REX).matcher(spannable);
                    } else {
                        Drawable drawable = mContext.getResources()
                                .getDrawable(emoji.getDrawable());
                        // Square bounds of emojiSize pixels on both sides, drawn on the text
                        // baseline; the text itself is unchanged, so the matcher can keep going.
                        drawable.setBounds(0, 0, emojiSize, emojiSize);
                        spannable.setSpan(new EmojiImageSpan(drawable,
                                        ImageSpan.ALIGN_BASELINE), matcher.start(),
                                matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                } else {

                    // A code with no table entry is swapped for the placeholder text and the scan
                    // restarts, as in the name branch.
                    spannable.replace(matcher.start(), matcher.end(), "[表情]");
                    matcher = Pattern.compile(EMOJI_REX).matcher(spannable);

                }
            }
        }
        return ret;
    }

    /**
     * Delegates to repleaceName; the result has codes replaced by names.
     */
    public String addEmojiName(String text, int color) {
        return repleaceName(text);
    }

    public String removeEmoji(String text){
        return remove(text);
    }

    /**
     * Removes every occurrence of the first code found, then recurses, so each level clears one
     * distinct code until no match is left.
     */
    public String remove(String text){

        Matcher matcher = Pattern.compile(EmojiManager.EMOJI_REX).matcher(text);
        if(matcher.find()){
            String code = text.substring(matcher.start(), matcher.end());
            text = text.replace(code, "");
            return remove(text);
        }
        return text;
    }

    /**
     * Replaces all occurrences of the first code with its name and recurses; if that first code
     * has no entry, it returns at once, so later codes stay as they are.
     */
    public String repleaceName(String text){
        Matcher matcher = Pattern.compile(EmojiManager.EMOJI_REX).matcher(text);
        if(matcher.find()){
            String code = text.substring(matcher.start(), matcher.end());
            String name = getEmojiName(code);
            if(!TextUtils.isEmpty(name)) {
                text = text.replace(code, name);
                return repleaceName(text);
            }
        }
        return text;
    }

    public String getEmojiName(String coding) {
        EmojiModel emoji = emojis.get(coding);
        // Null for codes not in the table.
        return emoji == null ? null : emoji.getName();
    }

    /**
     * Backspace for emoji: deletes a whole code ending at the cursor, otherwise one character;
     * returns false only for empty text or a cursor at position 0.
     */
    public boolean delEmoji(EditText edit) {
        boolean ret = false;
        String bady = edit.getText().toString();

        if (TextUtils.isEmpty(bady)) {
            return ret;
        }
        int selectIndex = edit.getSelectionStart();
        if (selectIndex > 0) {
            String tempStr = bady.substring(0, selectIndex);
            // The last "[#&" before the cursor marks where a code could start, for example
            // "hi[#&12]" with the cursor at the end gives i = 2.
            int i = tempStr.lastIndexOf("[#&");
            if (i != -1) {
                CharSequence cs = tempStr.substring(i, selectIndex);
                // The whole span from that mark to the cursor must be a table key; partial or
                // unknown text falls back to deleting one character.
                if (emojis.containsKey(cs.toString())) {
                    edit.getEditableText().delete(i, selectIndex);
                } else {
                    edit.getEditableText().delete(selectIndex - 1, selectIndex);
                }
            } else {
                edit.getEditableText().delete(selectIndex - 1, selectIndex);
            }
            ret = true;
        }
        return ret;
    }

    public List<EmojiModel> getUserExpressions(String userExpressions){
        List<EmojiModel> emojiModels = new ArrayList<EmojiModel>();
        if(!TextUtils.isEmpty(userExpressions)){
            String[] expressions = userExpressions.split("\\,");
            String expression;
            EmojiModel emojiModle;
            for(String userExpression:expressions){
                // substring(2) drops the first two characters, so "e_78" yields id "78"; entries
                // need at least two characters, and spaces after commas are not trimmed.
                expression = EmojiUtils.getTWEmojiCodingFromId(userExpression.substring(2));
                emojiModle = emojis.get(expression);
                if(emojiModle != null){
                    // A copy is flagged so the shared table entry keeps its own flag; codes with
                    // no entry are skipped.
                    emojiModle = emojiModle.copyEmojiModel();
                    emojiModle.setUserExpression(true);
                    emojiModels.add(emojiModle);
                }
            }
        }
        return emojiModels;
    }

}
