/*
 * Validation, null handling, comma-separated ID list helpers, pinyin conversion and URL or path
 * trimming, all as static methods over plain strings. The ID helpers share one format, IDs joined
 * by commas with no spaces: the split-based methods parse it and getIdsFromCollection or
 * getIdsFromSet rebuild it, so removeIdFromIds and addIdToIds round-trip through a HashSet. The
 * pinyin methods build the same lowercase, toneless output format on each call. Most methods treat
 * null and "" alike through TextUtils.isEmpty, but some dereference their argument directly and
 * need it non-null.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class StringUtils {
	/**
	 * 身份证校验正则
	 */
	private static final String ID_REGEX = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
	
	/**
	 * Allows ASCII letters and digits, CJK ideographs, hyphen, underscore, ASCII and full-width
	 * parentheses, dot, square brackets and whitespace; the * quantifier means an empty string
	 * also passes.
	 */
	private static final String NAME_REGEX = "^[a-zA-Z0-9\\u4e00-\\u9fa5\\-_().（）\\[\\]\\s]*$";

	/**
	 * 邮箱校验
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmail(String strEmail) {
		boolean result;
		if(strEmail == null){
			result = false;
		}else{
		// Local part of letters, digits, underscore, hyphen or dot, then @, then either a
		// bracketed three-number IP prefix or dotted domain labels, ending with a 2 to 4 letter
		// suffix or 1 to 3 digits and an optional closing bracket.
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		result =  m.matches();
		}return result;
	}

	/**
	 * 检查身份证是否合法
	 */
	public static boolean isIdentityID(String id) {
		boolean result;
		if(TextUtils.isEmpty(id)){
			result = false;
		}else{
		Pattern p = Pattern.compile(ID_REGEX);
		Matcher m = p.matcher(id);
		result = m.matches();
		}return result;
	}
	
	// 截取手机号后半段
	public static String checkMobileNO(String phoneNumber) {
		String phoneNumber1;
		if (TextUtils.isEmpty(phoneNumber)) {
			phoneNumber1 = null;
		}else{
			// Separators are stripped first, then the last 11 characters are taken so a country
			// prefix is dropped, e.g. "+86-13800000000" becomes "8613800000000" and then
			// "13800000000", which must be 1 followed by ten digits or null is returned.
			String phoneNumber2 = phoneNumber.replaceAll("\\+|\\-", "");
			if(phoneNumber2.length() < 11){
				phoneNumber1 = null;
			}else{
				int length = phoneNumber2.length();
				phoneNumber1 = phoneNumber2.substring(length - 11, length);
				String expression = "(^1[0-9]{10}$)";
				Pattern p = Pattern.compile(expression);
				Matcher m = p.matcher(phoneNumber1);
				if(!m.matches()){
					phoneNumber1 = null;
				}
			}
		}
		return	phoneNumber1;
	}

	/**
	 * 手机号校验
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isMobileNO(String phoneNumber) {
		boolean result = false;
		if (TextUtils.isEmpty(phoneNumber)) {
		} else {
			// Same normalisation as checkMobileNO, but only reports whether the trailing 11
			// characters form a valid number.
			String s = phoneNumber.replaceAll("\\+|\\-", "");
			if (s.length() >= 11) {
				int length = s.length();
				String s1 = s.substring(length - 11, length);
				String expression = "(^1[0-9]{10}$)";
				Pattern p = Pattern.compile(expression);
				Matcher m = p.matcher(s1);
				result = m.matches();
			}
		}
		return result;
	}

	public static String toZero(String name) {
		return name == null ? "0" : name;
	}

	/**
	 * 
	 * 
	 * Function：处理空值，少使用
	 * 
	 * @param str
	 * @return
	 */
	public static String checkNull(String str) {
		// Besides null, the literal texts "null" and "NULL" map to "", so values echoed from JSON
		// as text do not show up as the word null.
		if (str == null || str.equals("null") || str.equals("NULL")
				|| str.equals(org.json.JSONObject.NULL)) {
			return "";
		}
		return str;
	}

	/**
	 * 判断字符串是否不在英文字母范围内（为空也返回true）
	 * */
	public static boolean checkJinOrNumber(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return true;
		}
		// Lexicographic comparison of the whole string: true when it sorts before "A", between "Z"
		// and "a", or after "z"; compare uses this to split letter-class strings from the rest.
		return (tag.compareTo("A") < 0)
				|| (tag.compareTo("Z") > 0 && tag.compareTo("a") < 0)
				|| tag.compareTo("z") > 0;
	}

	/**
	 * 对比两个字符串不是按照中文字符串支持，而是比较原始字符
	 * */
	public static int compare(String tag, String goal) {
		// Empty tag sorts after anything, empty goal before anything.
		if (TextUtils.isEmpty(tag)) {
			return 1;
		}

		if (TextUtils.isEmpty(goal)) {
			return -1;
		}

		if (checkJinOrNumber(tag) && checkJinOrNumber(goal)) {
			return tag.compareTo(goal);
		}

		// A letter-class tag comes before a non-letter goal; two letter-class strings fall back to
		// plain compareTo, and a non-letter tag against a letter-class goal returns 1.
		if (!checkJinOrNumber(tag)) {
			return checkJinOrNumber(goal) ? -1 : tag.compareTo(goal);
		}
		return 1;
	}

	/**
	 * 判断是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
	
	public static boolean checkName(String name){
		Pattern p = Pattern.compile(NAME_REGEX);
		Matcher m = p.matcher(name);
		return m.matches();
	}

	/**
	 * 判断字符串长度是否在限制范围内
	 * @param str 输入字符串
	 * @param maxLen 限制的最大长度
	 * @return
	 */
	public static boolean checkLength(String str, int maxLen) {
		// Empty or null input always passes regardless of maxLen.
		return (TextUtils.isEmpty(str) || str.length() <= maxLen) ? true : false;
	}

	public static boolean isEmpty(String s) {
		if (s == null) {
			return true;
		}
		if (s.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断字符串是否为null 或者为空字符串
	 * @param str	输入字符串
	 * @return
	 */
	public static boolean isEmptyAndNull(String str) {
		// Whitespace-only strings and the literal "null"/"NULL" count as empty here, unlike
		// TextUtils.isEmpty.
		if (str == null || str.equals("null") || str.equals("NULL")
				|| str.equals(org.json.JSONObject.NULL) || isEmpty(str)
				|| str.trim().equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断两个字符串是否相等
	 * @param s1
	 * @param s2
	 * @return
	 */
	public static boolean isEqual(String s1, String s2) {
		// Null and "" are treated as equal; a non-empty s1 against an empty s2 reaches equals and
		// yields false.
		if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
			return true;
		} else if (TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) {
			return false;
		}
		return s1.equals(s2);
	}

	public static String getDateByTime(String time) {
		// Only strings of 16 or more characters are cut to their first 10; shorter or blank input
		// is returned unchanged.
		if (!isEmpty(time) && time.length() >= 16) {
			return time.substring(0, 10);
		}
		return time;
	}

	/**
	 * Function：判断该id是否在ids中
	 * 
	 * @param id
	 * @param ids
	 * @return
	 */
	public static boolean containInIds(String id, String ids) {
		boolean result = false;
		if (!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(id)) {
			// Exact match against each comma-separated token, so "1" is not found in "11,12".
			String[] idArray = ids.split(",");
			for (String str : idArray) {
				if (id.equals(str)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Function ：检查某个ID是否在ID数组内
	 */
	public static boolean containInIds(String id, String[] idArray) {

		boolean result = false;
		// id is dereferenced for each element, so it must be non-null when idArray is non-null.
		if (idArray != null)
			for (String s : idArray) {
				if (id.equals(s)) {
					result = true;
					break;
				}
			}
		return result;
	}

	/**
	 * 从Set中取出ID 
	 * */
	public static String getIdsFromSet(Set<String> idSet) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = idSet.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * 从以逗号分割的ID串中读入成Set<String>里边构造成LinkedHashSet
	 * */
	public static LinkedHashSet<String> getLinkedHashFromIds(String ids) {
		// Returns null rather than an empty set for empty input; insertion order of the IDs is
		// kept and empty tokens like those in "a,,b" are skipped.
		LinkedHashSet<String> set = null;
		if (!TextUtils.isEmpty(ids)) {
			String[] idArray = ids.split(",");
			set = new LinkedHashSet<String>();
			for (String id : idArray) {
				if (!TextUtils.isEmpty(id)) {
					set.add(id);
				}
			}
		}
		return set;
	}

	/**
	 * 从以逗号分割的ID串中读入成Set<String>里边
	 * */
	public static Set<String> getSetFromIds(String ids) {
		// Same parsing as getLinkedHashFromIds, but HashSet gives no ordering.
		Set<String> set = null;
		if (!TextUtils.isEmpty(ids)) {
			String[] idArray = ids.split(",");
			set = new HashSet<String>();
			for (String id : idArray) {
				if (!TextUtils.isEmpty(id)) {
					set.add(id);
				}
			}
		}
		return set;
	}

	public static String getUpdateKVStrings(Set<String> allIdSet) {
		Iterator<String> it = allIdSet.iterator();
		StringBuffer sb = new StringBuffer("");
		while (it.hasNext()) {
			String id = it.next();
			// Each ID gets "=0" appended, e.g. {"a","b"} gives "a=0,b=0"; an empty set gives "".
			sb.append(id + "=0");
			if (it.hasNext()) {
				sb.append(",");
			}

		}
		return sb.toString();
	}

	/**
	 * Function：将集合中的id分割成,分割的字符串
	 * 
	 * @param idColl
	 * @return
	 */
	public static String getIdsFromCollection(Collection<String> idColl) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = idColl.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * item减去removeIds删除的字符串
	 * 
	 * @param removeIds
	 * @param ids
	 * @return
	 */
	public static String removeIdFromIds(String removeIds, String ids) {
		String s = null;
		if (!TextUtils.isEmpty(ids)) {
			// Going through a HashSet collapses duplicates and loses the original order; removeIds
			// must be non-null since it is split directly, and empty ids yields null.
			String[] idArray = ids.split(",");
			Set<String> set = new HashSet<String>();
			for (String id : idArray) {
				set.add(id);
			}
			String[] removeArray = removeIds.split(",");
			for (String id : removeArray) {
				set.remove(id);
			}
			s = getIdsFromCollection(set);
		} else {
			s = null;
		}
		return s;
	}

	/**
	 * item增加addIds的字符串
	 * 
	 * @param addIds
	 * @param ids
	 * @return
	 */
	public static String addIdToIds(String addIds, String ids) {
		String s = null;
		// When ids is empty, addIds is returned unchanged without deduplication.
		if (!TextUtils.isEmpty(ids)) {
			String[] idArray = ids.split(",");
			Set<String> set = new HashSet<String>();
			for (String id : idArray) {
				set.add(id);
			}
			String[] addArray = addIds.split(",");
			for (String id : addArray) {
				set.add(id);
			}
			s = getIdsFromCollection(set);
		} else {
			s = addIds;
		}
		return s;
	}

	/**
	 * Function：返回非空id的个数
	 * @param ids
	 * @return
	 */
	public static int getChildCount(String ids) {
		int sum;
		if (!TextUtils.isEmpty(ids)) {
			// Counts non-empty tokens: "a,,b" gives 2, whereas getIdNum gives 3 because split
			// keeps inner empty tokens (trailing ones are dropped).
			String[] idArray = ids.split(",");
			sum = 0;
			for (String id : idArray) {
				if (!TextUtils.isEmpty(id)) {
					sum++;
				}
			}
		} else {
			sum = 0;
		}
		return sum;
	}

	/**
	 * Function：返回id个数，用,分割的字符串为空时候为0。
	 * 
	 * @param ids
	 * @return
	 */
	public static int getIdNum(String ids) {
		int sum;
		if (!TextUtils.isEmpty(ids)) {
			String[] idArray = ids.split(",");
			sum = idArray.length;
		} else {
			sum = 0;
		}
		return sum;
	}

	/**
	 * 获得sql in(?,?,?...)格式的占位符
	 */
	public static String getSqlIdsString(int valuesCnt) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Produces valuesCnt question marks joined by commas, e.g. 3 gives "?,?,?" and 0 gives "".
		for (int i = 0; i < valuesCnt; i++) {
			stringBuilder.append("?");
			if (i < valuesCnt - 1)
				stringBuilder.append(",");
		}
		return stringBuilder.toString();
	}

	/**
	 * Function：以","分割，为空时返回null
	 * 
	 * @param ids
	 * @return
	 */
	public static String[] getStringArray(String ids) {
		String[] idArray = null;
		if (!TextUtils.isEmpty(ids)) {
			idArray = ids.split(",");
		}
		return idArray;
	}

	/**
	 * 将汉字转换为全拼
	 * 
	 * @param inputString
	 * @return String
	 */
	public static String getPingYin(String inputString) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		char[] input = inputString.trim().toCharArray();
		String output = "";

		try {
			for (int i = 0; i < input.length; i++) {
				// Only characters in the basic CJK range are converted, using the first reading
				// when a character has several; others are copied as is, e.g. "张A" becomes
				// "zhanga" after lowercasing.
				if (java.lang.Character.toString(input[i]).matches(
						"[\\u4E00-\\u9FA5]+")) {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							input[i], format);
					output += (temp != null && temp.length > 0) ? temp[0]
							: java.lang.Character.toString(input[i]);
				} else
					output += java.lang.Character.toString(input[i]);
			}
		} catch (Exception e) {
			// On an exception the partial output built so far is still returned.
			LogUtils.e("Exception", e.toString());
		}
		return output.toLowerCase();
	}

	public static char getFirstLetter(String inputString) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		// An empty trimmed string makes input[0] throw; the catch logs it and the method returns
		// the zero char.
		char[] input = inputString.trim().toCharArray();
		char returnChar = 0;

		try {
			if (java.lang.Character.toString(input[0]).matches("[\\u4E00-\\u9FA5]+")) {
				String[] temp = PinyinHelper.toHanyuPinyinStringArray(
						input[0], format);
				returnChar = (temp != null && temp.length > 0) ? temp[0].charAt(0) : input[0];
			} else{
				returnChar = input[0];
			}

		} catch (Exception e) {
			LogUtils.e("Exception", e.toString());
		}

		// ASCII 'A' to 'Z' are lowered so callers always get lowercase letters for grouping.
		if (returnChar >= 65 && returnChar <= 90)
			returnChar = (((Character) returnChar).toString()).toLowerCase()
					.charAt(0);
		return returnChar;
	}

	/**
	 * 获取图片下载路径
	 * @param context
	 * @param url
	 * @return
	 */
	public static String cacheDiscPath(Context context, String url) {
		// Joins the image loader's per-app cache directory with the loader's default generated
		// file name for the url and a ".0" suffix.
		return com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(context).getPath()
				+ "/"
				+ DefaultConfigurationFactory.createFileNameGenerator().generate(
						url) + ".0";
	}

	/**
	 * 缩略图
	 * @param url	原url
	 * @param w		宽度像素
	 * @param h		高度像素
	 * @return
	 */
	public static String smallIMUrl(String url, int w, int h) {
		// Only http/https URLs get the size suffix, e.g. w 100 and h 80 append "_100x80x1.png";
		// other strings are returned untouched.
		if (URLUtil.isNetworkUrl(url))
			url += "_" + w  + "x" + h + "x" + "1.png";
		return url;
	}

	/**
	 * 如果名称太长截取指定长度，超出自动补全
	 * @param name		输入的字符串
	 * @param length	输出限制长度
	 * @return
	 */
	public static String getNameLength(String name, int length) {
		// "abcdef" with length 3 becomes "abc..."; the ellipsis is added beyond the limit.
		if (name != null && name.length() > length)
			name = name.substring(0, length) + "...";
		return name;
	}

	/**
	 * 获取路径最后的字符串
	 * @param path	路径a/b/c
	 * @return	返回最后一个分隔符后的字符串c
	 */
	public static String lastSubString(String path) {
		String buf = null;
		int indexOf = path.lastIndexOf("/");
		// A trailing slash is stripped and the method recurses, so "a/b/c/" yields "c"; a string
		// whose only slash is at index 0 is returned whole.
		if (indexOf > 0) {
			if (indexOf == path.length() - 1) {
				buf = lastSubString(path.substring(0, indexOf));
			} else {
				buf = path.substring(indexOf + 1, path.length());
			}
		} else {
			buf = path;
		}
		return buf;
	}

	public static final String URL_MUST_HEADER = "must://";
	/**
	 * 判断此url是否是头部指定规则的标志
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isMustHeaderUrl(String url) {
		return TextUtils.isEmpty(url) ? false : url.startsWith(URL_MUST_HEADER, 0);
	}

	/**
	 * 获取此url所要表述的意义
	 * 
	 * @param url
	 * @return
	 */
	public static String getMustUrlBody(String url) {
		if (!isMustHeaderUrl(url)) {
			return null;
		} else {
			return url.substring(URL_MUST_HEADER.length());
		}
	}
	
	public static String getFormatUrl(String url) {
		return url == null ? "" : ImageUtils.oriUrl(url);
	}

	public static String subStringLength(String str, int length) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			// Cuts without an ellipsis, unlike getNameLength; empty input becomes "".
			return str.length() > length ? str.substring(0, length) : str;
		}
	}

	public static String[] getResourceStrings(Context ctx, int[] res) {
		if (res == null) {
			return null;
		}
		// One resolved string per resource id, in the same order; a null array gives null.
		String[] strRetrun = new String[res.length];
		Resources resource = ctx.getResources();
		for (int i = 0; i < strRetrun.length; ++i) {
			strRetrun[i] = resource.getString(res[i]);
		}
		return strRetrun;
	}
	
	/**
	 * 判断字符串是否以http://或https://开头
	 * @param str
	 * @return
	 */
	public static boolean isStartWithHttp(String str){
		return str.startsWith("http://") || str.startsWith("https://");
	}
}
