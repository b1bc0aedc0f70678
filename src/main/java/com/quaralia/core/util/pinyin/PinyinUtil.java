/*
 * Converts Chinese text into plain letters through pinyin4j, one character at a time, with no
 * separators between readings.
 */
package com.quaralia.core.util.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    /**
     * Lowercase toneless pinyin of each Chinese character (first reading; ü written v), other
     * characters kept as they are: "张三a" gives "zhangsana".
     */
    public static String getPinyin(String text) {
        // The format is built anew on each call. Lowercase, no tone marks and ü written as v keep
        // every reading to plain ASCII letters.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // pinyin4j returns null for a character that is not Chinese. A character with
                // several readings gives an array, and only its first entry is used below.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            // Non-Chinese characters and failed lookups keep the character itself, so "a1" stays
            // "a1". A surrogate pair passes as two separate chars.
            builder.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return builder.toString();
    }
}
