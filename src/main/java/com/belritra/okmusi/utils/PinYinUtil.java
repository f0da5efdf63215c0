/*
 * Converts text to uppercase pinyin without tone marks using pinyin4j. The output format is built
 * once, on the first call, and reused by later calls. For each character only the first reading is
 * appended, with no separator between syllables. Characters that have no reading are dropped.
 */
package com.belritra.okmusi.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {

    private static HanyuPinyinOutputFormat format;

    public static String toPinyin(String text) {
        if (format == null)
        {
            format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        }

        StringBuilder stringBuilder = new StringBuilder();

        try {
            char[] chars = text.toCharArray();
            for (char c : chars) {
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                // Characters with several readings return several entries; only the first one is
                // used.
                if (pinyins != null && pinyins.length > 0)
                    stringBuilder.append(pinyins[0]);
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
