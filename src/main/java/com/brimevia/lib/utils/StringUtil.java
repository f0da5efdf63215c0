/*
 * Static text helpers for an Android app. They classify characters and measure length, build
 * SpannableStrings with color, size, click and image spans, format times and hashes, and clean up
 * user input. A large group of URL tests decides, by prefix, exact match or substring, which site
 * or page kind a link points to. No state is shared, and each method stands alone except for a few
 * links. The site tests call isUrl first, isPlayList reuses isYoutubeSearchResults and
 * isSoundCloundSets, getYoutubeSearchWord reuses getValue, and getTiktokVideoStr reuses getIndex.
 * Callers must pass non-null strings to the methods that don't test for empty input first.
 */
package com.brimevia.lib.utils;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.brimevia.lib.log.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.lang.Character.UnicodeBlock;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 判断是否为汉字
     */
    public static boolean isChineseChar(char c) {

        // Classification is by Unicode block, so the result is also true for CJK punctuation,
        // general punctuation such as dashes and curly quotes, and the half- and full-width forms
        // block, which includes full-width Latin letters and digits.
        UnicodeBlock ub = UnicodeBlock.of(c);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS //
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS //

                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A //

                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B //

                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION //

                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS //

                || ub == UnicodeBlock.GENERAL_PUNCTUATION) {

            return true;

        }

        return false;

    }

    /**
     * Counts each UTF-16 char that passes isChineseChar, so full-width commas and periods in a
     * Chinese sentence count as well; null or empty input gives 0.
     */
    public static int countChineseChar(CharSequence charSequence) {
        int count = 0;
        if (TextUtils.isEmpty(charSequence))
            return 0;
        for (int i = 0; i < charSequence.length(); i++) {
            if (isChineseChar(charSequence.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * 判断当前字符串的长度，非ASCII字符按2计算，其余按1计算
     *
     * @param input 输入的字符串
     * @return 当前字符串的长度
     */
    public static int calculateLength(String input) {
        int len = 0;
        // input must not be null. Every char at or above 0x80 counts 2, because both narrower
        // ranges in the test already lie above 0x80. So "ab中" gives 1 + 1 + 2 = 4, and a character
        // stored as two surrogate chars counts 4.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] >= 0x2E80 && c[i] <= 0xFE4F || c[i] >= 0xA13F && c[i] <= 0xAA40 || c[i] >= 0x80) {
                len += 2;
            } else {
                len += 1;

            }
        }
        return len;
    }

    /**
     * True when any char falls in U+4E00..U+9FA5, a narrower test than isChineseChar, so
     * punctuation alone gives false. The pattern is recompiled on each call and str must not be
     * null.
     */
    public static boolean isContainChinese(String str) {

        Pattern p = Pattern.compile("[\\u4E00-\\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * True as soon as any ASCII letter appears, checked with up to 52 substring searches; accented
     * letters don't count, and a string with no ASCII letter is scanned 52 times before false is
     * returned.
     */
    public static boolean isContainLetters(String str) {

        for (int i = 'A'; i <= 'Z'; i++) {
            char ch = (char) i;
            if (str.contains(String.valueOf(ch))) {
                return true;
            }
        }

        for (int i = 'a'; i <= 'z'; i++) {
            char ch = (char) i;
            if (str.contains(String.valueOf(ch))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 匹配多处关键字，变颜色
     */
    public static SpannableString matcherSearchText(int color, String text, String str) {
        SpannableString spannableString = new SpannableString(text);
        // str is matched literally, so characters like '.', '(' or '+' have no pattern
        // meaning. Every match gets its own span.
        Pattern p = Pattern.compile(Pattern.quote(str));
        Matcher m = p.matcher(spannableString);
        // Matches never overlap: searching "aa" colors 0–2 and 2–4 in "aaaa", but only 0–2 in
        // "aaa".
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Colors start..end with end exclusive; both must lie within 0..text.length() with start not
     * after end, or setSpan throws IndexOutOfBoundsException.
     */
    public static SpannableString getColorSpannable(int color, String text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Sets two independent ranges: start1..end1 is scaled by proportion (1.5 draws that text 50%
     * larger) and start2..end2 gets the color; the ranges may overlap or coincide.
     */
    public static SpannableString getReSizeAndColorSpannable(float proportion, int color, String text, int start1, int end1, int start2, int end2) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RelativeSizeSpan(proportion), start1, end1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), start2, end2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Any underline comes from the ClickableSpan itself, whose default drawing underlines its
     * text; this method only attaches it over start..end, under the same range rules as
     * getColorSpannable.
     */
    public static SpannableString getUnderLineSpannable(ClickableSpan clickableSpan, String text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(clickableSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Pairs clickableSpan[i] with strs[i] and covers the first occurrence of that string in text.
     * The loop runs over clickableSpan.length, so strs needs at least that many entries, and each
     * string must occur in text. For "Terms and Privacy" with {"Terms", "Privacy"}, the spans
     * cover 0–5 and 10–17.
     */
    public static SpannableString getUnderLineSpannables(ClickableSpan[] clickableSpan, String text, String[] strs) {
        SpannableString spannableString = new SpannableString(text);
        int len = clickableSpan.length;
        for (int i = 0; i < len; i++) {
            String str = strs[i];
            int start = text.indexOf(str);
            int end = start + str.length();
            spannableString.setSpan(clickableSpan[i], start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * The ImageSpan is drawn in place of the characters start..end, which must be a valid range of
     * text.
     */
    public static SpannableString getImagSpannable(ImageSpan imageSpan, String text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(imageSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString getResizeSpannable(float proportion, String text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RelativeSizeSpan(proportion), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * A new SimpleDateFormat is built per call with the default locale and time zone, so millis
     * (epoch milliseconds) is shown as local clock time. An invalid formatStr throws
     * IllegalArgumentException.
     */
    public static String getFormatTime(long millis, String formatStr) {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(new Date(millis));
    }

    /**
     * The text encoded as UTF-8 for a URL's query, or the text itself when it can't be encoded.
     */
    public static String urlEncode(String text) {
        try {
            // Form encoding turns a space into '+', so "a b&c" becomes "a+b%26c". Because every
            // exception is caught, a null text comes back as null.
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * sha加密
     */
    public static String shaEncode(String mess) throws Exception {
        MessageDigest md = null;
        try {
            // "SHA" selects SHA-1, a 20-byte digest, so a normal result is 40 lowercase hex chars;
            // the empty string is returned only when the algorithm is unavailable.
            md = MessageDigest.getInstance("SHA");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // A null mess throws here; the bytes hashed are the UTF-8 encoding.
        byte[] bytes = md.digest(mess.getBytes("UTF-8"));
        //16进制转换。
        StringBuffer sbff = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0–255, so byte -1 becomes 255 and prints as "ff".
            // Values below 0x10 get a leading zero so each byte gives exactly two digits: 10
            // becomes "0a", not "a".
            int val = bytes[i] & 0xff;
            if (val < 0x10) sbff.append("0");
            sbff.append(Integer.toHexString(val));
        }
        return sbff.toString();
    }

    /**
     * 过滤字符串
     */
    public static String getFilterString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // The length cut happens before filtering, so text over 30 chars keeps its first 29, and
        // removals can shorten it further.
        if (str.length() > 30) {
            str = str.substring(0, 29);
        }

        // Removes every apostrophe, percent sign, underscore and space, so "it's 50%_off" becomes
        // "its50off"; tabs and other whitespace stay.
        return str.replaceAll("\'", "").replaceAll("\\%", "").replaceAll("\\_", "").replaceAll("\\ ", "");

    }

    /**
     * Parses a colon-separated duration into seconds. Three parts are hours, minutes and seconds,
     * two are minutes and seconds, and one is plain seconds: "1:02:03" gives 3723 and "2:03" gives
     * 123. Four or more parts fall to the last branch, which reads only the first part.
     */
    public static int timeString2Int(String time) {
        int length = 0;
        try {
            if (!TextUtils.isEmpty(time)) {

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < time.length(); i++) {
                    // The two listed code points are removed wherever they occur before splitting;
                    // every other char is kept.
                    if (time.codePointAt(i) != 8206 && time.codePointAt(i) != 8207) {
                        sb.append(time.charAt(i));
                    }
                }
                // split drops trailing empty parts, so "5:" is read as the single part 5.
                String[] timeArr = sb.toString().trim().split(":");
                if (timeArr != null) {
                    if (timeArr.length == 3) {
                        length += Integer.valueOf(timeArr[0]) * 60 * 60;
                        length += Integer.valueOf(timeArr[1]) * 60;
                        length += Integer.valueOf(timeArr[2]);
                    } else if (timeArr.length == 2) {
                        length += Integer.valueOf(timeArr[0]) * 60;
                        length += Integer.valueOf(timeArr[1]);
                    } else {
                        length = Integer.valueOf(timeArr[0]);
                    }

                }

            }
        } catch (Exception e) {
            // On any parse failure the sum reached so far is returned: "1:xx:05" adds 3600 and
            // then fails on "xx", giving 3600. Null or empty input gives 0.
            e.printStackTrace();
        }


        return length;
    }

    /**
     * Returns keyWord without the leading and trailing chars at or below U+0020; no other
     * character changes, and keyWord must not be null.
     */
    public static String sqliteEscape(String keyWord) {
        keyWord = keyWord.trim();

        return keyWord;
    }

    /**
     * Keeps each char for which EmojiToStringUtils.isEmoji is false; the test is per UTF-16 char,
     * so each half of a surrogate pair is judged separately.
     */
    public static String getEscapeStr(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (EmojiToStringUtils.isEmoji(str.charAt(i)) == false) {
                stringBuilder.append(str.charAt(i));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Uses the same per-char test as getEscapeStr and returns true at the first flagged char; an
     * empty string gives false.
     */
    public static boolean containsEscapeStr(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (EmojiToStringUtils.isEmoji(str.charAt(i)) == true) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /**
     * Returns the host parsed by Uri, without scheme, port or path; text with no authority part
     * gives null.
     */
    public static String getDomain(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * Case-sensitive prefix match against two fixed purchase-page addresses, one by host name and
     * one by IP; null or empty gives false.
     */
    public static boolean isPurchaseLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("https://service.example/app-okmusi/user4/#/buy") || url.startsWith("http://203.0.113.10/app-okmusi/user4/#/buy")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when url contains any of ten fragments for playlist, channel, user or search
     * pages on several media sites, and true otherwise, including for null or empty url. Each
     * fragment may appear anywhere in the text.
     */
    public static boolean belriTraSearch(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        } else {
            if (url.indexOf("youtube.com/playlist") != -1
                    || url.indexOf("youtube.com/user/") != -1
                    || url.indexOf("youtube.com/channel/") != -1
                    || url.indexOf("youtube.com/c/") != -1
                    || url.indexOf("youtube.com/results") != -1
                    || url.indexOf("4shared.com/web/q/#query") != -1
                    || url.indexOf("jamendo.com/search/tracks") != -1
                    || url.indexOf("soundcloud.com/search") != -1
                    || url.indexOf("soundcloud.com/discover/sets") != -1
                    || url.indexOf("archive.org/search.php?query") != -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the same ten fragments plus nine bare host fragments, so any URL merely containing one
     * of those host names also returns false; null or empty still returns true.
     */
    public static boolean belriTraSearchNew(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        } else {
            if (url.indexOf("youtube.com/playlist") != -1
                    || url.indexOf("youtube.com/user/") != -1
                    || url.indexOf("youtube.com/channel/") != -1
                    || url.indexOf("youtube.com/c/") != -1
                    || url.indexOf("youtube.com/results") != -1
                    || url.indexOf("4shared.com/web/q/#query") != -1
                    || url.indexOf("jamendo.com/search/tracks") != -1
                    || url.indexOf("soundcloud.com/search") != -1
                    || url.indexOf("soundcloud.com/discover/sets") != -1
                    || url.indexOf("archive.org/search.php?query") != -1
                    || url.indexOf("youtube.com") != -1
                    || url.indexOf("twitter.com") != -1
                    || url.indexOf("youtu.be") != -1
                    || url.indexOf("tiktok.com") != -1
                    || url.indexOf("facebook.com") != -1
                    || url.indexOf("x.com") != -1
                    || url.indexOf("bitchute.com") != -1
                    || url.indexOf("soundcloud.com") != -1
                    || url.indexOf("vimeo.com") != -1 ) {
                return false;
            }else {
                return true;
            }
        }
    }

    /**
     * True for an http(s) URL that mentions one of twelve platform names and is not exactly that
     * platform's bare home address. The comparison is exact, so the home address with a trailing
     * slash or over http still returns true, and the short-link name has no exclusion at all.
     */
    public static boolean openUrl(String url) {
        return  (isUrl(url) &&
                ((url.contains("youtube") && !url.equals("https://www.youtube.com") && !url.equals("https://m.youtube.com"))
                || url.contains("youtu.be")
                || (url.contains("facebook") && !url.equals("https://www.facebook.com"))
                || (url.contains("soundcloud") && !url.equals("https://soundcloud.com"))
                || (url.contains("twitter") && !url.equals("https://twitter.com"))
                || (url.contains("tiktok") && !url.equals("https://www.tiktok.com"))
                || (url.contains("instagram") && !url.equals("https://www.instagram.com"))
                || (url.contains("mixcloud") && !url.equals("https://www.mixcloud.com"))
                || (url.contains("bandcamp") && !url.equals("https://bandcamp.com"))
                || (url.contains("ifunny.co") && !url.equals("https://ifunny.co"))
                || (url.contains("x.com") && !url.equals("https://x.com"))
                || (url.contains("vimeo.com") && !url.equals("https://vimeo.com"))));
    }

    /**
     * Requires one of five https prefixes and rejects the five bare addresses, so a short link
     * with a video id passes. A watch page over plain http fails because every prefix is https.
     */
    public static boolean isYoutube(String url) {
        if (isUrl(url)) {
            if ((url.startsWith("https://www.youtube.com") || url.startsWith("https://m.youtube.com") || url.startsWith("https://music.youtube.com") || url.startsWith("https://youtube.com") || url.startsWith("https://youtu.be"))) {
                return !url.equals("https://www.youtube.com")
                        && !url.equals("https://m.youtube.com")
                        && !url.equals("https://music.youtube.com")
                        && !url.equals("https://youtube.com") && !url.equals("https://youtu.be");
            }
        }
        return false;
    }

    public static boolean isTicTok(String url) {
        if (isUrl(url)) {
            // The || groups as the www prefix OR (the prefix without www AND neither bare
            // address). So any URL with the www form passes, including its bare address, while the
            // form without www passes only with more text after it.
            if (url.startsWith("https://www.tiktok.com") || (url.startsWith("https://tiktok.com") && !url.equals("https://www.tiktok.com") && !url.equals("https://tiktok.com"))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSoundClound(String url) {
        if (isUrl(url)) {
            // A substring test, so the site name may appear anywhere, even in a query; only the
            // two bare home addresses are rejected.
            if (url.contains("soundcloud.com")) {
                return !url.equals("https://soundcloud.com")
                        && !url.equals("https://m.soundcloud.com");
            }
        }
        return false;
    }

    public static boolean isVimeo(String url) {
        if (isUrl(url)) {
            // Same pattern as isSoundClound, with a single excluded home address.
            if (url.contains("vimeo.com")) {
                return !url.equals("https://vimeo.com");
            }
        }
        return false;
    }

    public static boolean isJamendo(String url) {
        if (isUrl(url)) {
            // Matches the bare site name without a domain suffix, so any path or query mentioning
            // it counts; only the www home address is excluded.
            if (url.contains("jamendo") ) {
                return !url.equals("https://www.jamendo.com");
            }
        }
        return false;
    }

    public static boolean is4Shared(String url) {
        if (isUrl(url)) {
            // Same rule as isJamendo: the name may appear anywhere, and only its www home address
            // is excluded.
            if (url.contains("4shared") ) {
                return !url.equals("https://www.4shared.com");
            }
        }
        return false;
    }

    public static boolean canAdd2Playlist(String url) {
        if (isUrl(url)) {
            // True for any http(s) URL that mentions one of three site names, with no check on
            // page type, so their home pages qualify too.
            if (url.contains("youtube") || url.contains("soundcloud") || url.contains("jamendo")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlatform(String url, String platform) {
        if (isUrl(url)) {
            // A plain substring test; an empty platform matches every http(s) URL, since every
            // string contains the empty string.
            if (url.contains(platform)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHomeUrl(String url) {
        if (isUrl(url)) {
            // One address is compared exactly and the other as a substring, so only the second
            // also accepts extra text such as a trailing query.
            if (url.equals("http://203.0.113.20/app/home2/#/index") || url.contains("https://service.example/app/home2/#/index")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMeUrl(String url) {
        if (isUrl(url)) {
            // Both addresses are substring tests, so extra text before or after them still
            // matches.
            if (url.contains("http://203.0.113.20/app/user-v2/#/index") || url.contains("https://service.example/app/user-v2/#/index")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppDownloadLink(String url) {
        if (isUrl(url)) {
            // The fixed prefix is tested as a substring, so it also matches when it appears inside
            // another URL's query.
            if (url.contains("https://www.vendor.example")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPaddleLink(String url) {
        if (isUrl(url)) {
            // Same substring rule as isAppDownloadLink, for a fixed checkout prefix.
            if (url.contains("https://buy.paddle.com/")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBelriTra(String url) {
        if (isUrl(url)) {
            // Case-sensitive prefix tests on two plain-http hosts, so the https form of either
            // host fails.
            if (url.startsWith("http://203.0.113.20") || url.startsWith("http://service.example")) {
                return true;
            }
        }
        return false;
    }

    public static String getNoneSpaceStr(String text) {
        // Returns null, not an empty string, for null or empty text.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // The six listed code points are removed wherever they occur, not only at the ends, so
            // words run together; the trim afterwards removes what remains at the edges.
            if (text.codePointAt(i) != 13
                    && text.codePointAt(i) != 10
                    && text.codePointAt(i) != 8
                    && text.codePointAt(i) != 9
                    && text.codePointAt(i) != 32
                    && text.codePointAt(i) != 160
            ) {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString().trim();
    }

    public static String getEscape(String text) {
        // Replaces each literal lowercase "<br>" with a newline; "<br/>" and "<BR>" stay
        // unchanged. The pattern has no regex metacharacters, so this acts as plain replacement.
        return text.replaceAll("<br>", "\n");
    }

    public static void printStr(String text) {
        // Logs one entry per UTF-16 char under the same tag through L.e, so a long string produces
        // that many log lines.
        for (int i = 0; i < text.length(); i++) {
            L.e("printStr", text.charAt(i) + "");
        }
    }

    /**
     * Returns null for null or empty text, and otherwise every index of c, which may be an empty
     * list; "a,b,c" with ',' gives [1, 3].
     */
    public static List<Integer> getStringIndex(String text, char c) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                list.add(i);
            }
        }
        return list;
    }

    public static int stringLength(String text) {
        int len = 0;
        try {
            // Counts UTF-8 bytes, not chars: "aé中" gives 1 + 2 + 3 = 6. Every Java platform
            // supports UTF-8, so the catch path is not reached, and it would leave 0.
            len = text.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return len;
    }

    public static boolean isValidateUrl(String url) {
        // matches() needs the whole string to be one URL, so any surrounding text makes this
        // false, unlike the find() loop in getValidateUrl.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    public static String getValidateUrl(String text) {
        Matcher m = Patterns.WEB_URL.matcher(text);
        String urlStr = null;
        // Each match overwrites the previous one, so text holding two links returns the second;
        // every match is logged, and null is returned when none is found.
        while (m.find()) {
            urlStr = m.group();
            L.e("getValidateUrl", urlStr);
        }
        return urlStr;
    }

    /**
     * Accepts word chars, dots and hyphens before '@', one or more labels ending in '.' after it,
     * and a final label of 2–4 letters, ignoring case. A '+' in the local part or a five-letter
     * final label fails.
     */
    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        CharSequence inputStr = email;

        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        return matcher.matches();
    }

    public static boolean isPlayList(String url) {
        // Requires a '/' somewhere in url, then returns true at the first listed fragment found
        // anywhere in the text. Since these are substring tests, the short channel fragment ending
        // in "/c" also accepts any path on that host that begins with 'c'.
        if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1) {

            String urlid = url.substring(url.lastIndexOf("/") + 1);
            if (url.contains("youtube.com/playlist")) {
                return true;
            }
            if (url.contains("youtube.com/user")) {
                return true;
            }
            if (url.contains("youtube.com/channel")) {
                return true;
            }
            if (url.contains("youtube.com/c")) {
                return true;
            }
            if (url.contains("youtube.com/results")) {
                return true;
            }
            if (url.contains("youtube.com/feed/trending")) {
                return true;
            }
            if (url.contains("youtube.com/feed/subscriptions")) {
                return true;
            }
            if (url.contains("youtube.com/feed/library")) {
                return true;
            }
            if (url.contains("youtube.com/feed/explore")) {
                return true;
            }
            if (url.contains("4shared.com/web/q/#query")) {
                return true;
            }
            if (url.contains("soundcloud.com/search")) {
                return true;
            }
            if (url.contains("archive.org/search.php?query")) {
                return true;
            }
            if (url.contains("instagram.com")) {
                return true;
            }
            if (url.contains("erome.com")) {
                return true;
            }
            if (url.contains("bandcamp.com/album")) {
                return true;
            }
            if (url.contains("vlive.tv/post/")) {
                return true;
            }
            if (url.contains("pornhub.com/playlist/")) {
                return true;
            }
            if (url.contains("audiomack.com/") && url.contains("/album/")) {
                return true;
            }
            if (url.contains("audiomack.com/") && url.contains("/album/")) {
                return true;
            }
            if (isYoutubeSearchResults(url)) {
                return true;
            }
            // Needs both the site fragment and a full-URL match ending in one of the set suffixes.
            if (url.contains("soundcloud.com/") && isSoundCloundSets(url)) {
                return true;
            }
            if (url.contains("audiomack.com/") && url.contains("album")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isYoutubeSearchResults(String url) {
        // Null or empty gives false; otherwise this is a substring test for the results path.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("youtube.com/results")) {
            return true;
        }
        return false;
    }

    /**
     * 从youtube搜索链接中取出search_query的值
     */
    public static String getYoutubeSearchWord(String url) {
        String keyword = null;
        int index;
        // Splits only the text after the first '?' on '&' and returns the first non-empty
        // search_query value. The value is not URL-decoded, so "?search_query=lo+fi&sp=x" gives
        // "lo+fi", and a '#' fragment stays attached to the last parameter. No '?' or no matching
        // key gives null, and url must not be null.
        if ((index = url.indexOf("?")) > -1) {
            String searchKeyword = url.substring(index + 1, url.length());
            String[] strArr = searchKeyword.split("&");
            for (String str : strArr) {
                keyword = getValue(str, "search_query");
                if (!TextUtils.isEmpty(keyword)) {
                    break;
                }
            }
        }
        return keyword;
    }

    public static String getValue(String str, String key) {
        // Requires exactly one '=' in str. "k=v" gives "v" for key "k", while "k=" gives null
        // because split drops the trailing empty part, and "k=a=b" also gives null.
        String[] strArr = str.split("=");
        if (strArr.length == 2 && strArr[0].equals(key)) {
            String value = strArr[1];
            return value;
        }
        return null;
    }

    public static boolean isSoundCloundSets(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The whole url must match Patterns.WEB_URL before only its ending is checked, so a
            // trailing '/' or a query after the suffix gives false.
            if (!StringUtil.isValidateUrl(url)) {
                return false;
            }
            if (url.endsWith("sets")
                    || url.endsWith("popular-tracks")
                    || url.endsWith("tracks")
                    || url.endsWith("albums")
                    || url.endsWith("reposts")
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * 构造网址favicon
     */
    public static String getSiteFavIcon(String netWorkUrl) {
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(netWorkUrl)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(netWorkUrl);
        // The file name is appended to the whole input, path included, so a site root yields
        // "/favicon.ico" with a single slash whether or not it ended in '/', but a page URL gets
        // it after its path.
        if (netWorkUrl.endsWith("/")) {
            sb.append("favicon.ico");
        } else {
            sb.append("/favicon.ico");
        }
        return sb.toString();
    }

    /**
     * 去除tiktok url 中域名后第三个"/"与"/@"之间的部分
     */
    public static String getTiktokVideoStr(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        L.e("getTiktokVideoStr", url);
        // The first '@' anywhere in url is used; if it lies before the third '/', the difference
        // below is negative and url comes back unchanged.
        int indexCharAt = url.indexOf("@");
        if (indexCharAt != -1) {
            int startIndex = getIndex(url, '/', 2);
            if (startIndex == -1) {
                return url;
            }
            if (indexCharAt - startIndex > 1) {
                String startStr = url.substring(startIndex, indexCharAt - 1);
                StringBuilder sb = new StringBuilder();
                sb.append(url.substring(0, startIndex));
                sb.append(url.substring(indexCharAt - 1, url.length()));
                L.e("getTiktokVideoStr", startStr + "," + sb.toString());
                url = sb.toString();
            }
        }
        return url;
    }

    // 返回filter第(c + 1)次出现的位置，找不到返回-1
    public static int getIndex(String url, char filter, int c) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        // The count starts at -1 so the first match makes it 0, and index resets after each match
        // that isn't the target. So fewer than c + 1 occurrences, or a negative c, give -1;
        // getIndex("a/b/c", '/', 1) returns 3.
        int originCount = -1;
        int index = -1;
        for (int k = 0; k < url.length(); k++) {
            if (url.charAt(k) == filter) {
                index = k;
                originCount++;
                if (originCount == c) {
                    break;
                } else {
                    index = -1;
                }
            }
        }
        return index;
    }

    //判断一个字符串是否都为数字
    public static boolean isDigital(String str) {
        // The * lets the empty string match, so "" gives true; only ASCII digits count, a sign or
        // decimal point gives false, and null throws.
        return str.matches("[0-9]*");
    }

    public static String getAppendString(String originalStr, String appendStr){
        // originalStr must not be null; a null appendStr is added as the text "null".
        StringBuilder sb = new StringBuilder(originalStr);
        sb.append(appendStr);
        return sb.toString();
    }

    public static String trim(String text){
        // Removes the escaped character at every position, not just at the ends, before the
        // ordinary trim; text must not be null.
        text = text.replaceAll("\u00A0","");
        text = text.trim();
        return text;
    }

}
