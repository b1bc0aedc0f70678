/*
 * Orders meeting users for display: higher sort priority comes first. When name sorting is enabled
 * and priorities tie, the first character of the display name is checked with CharValidator, and
 * collation of the lower-cased display name under the Chinese locale breaks any remaining tie.
 * With name sorting off, equal priorities compare as 0.
 */
package com.drabefen.manager.domain;

import com.drabefen.manager.util.CharValidator;
import com.drabefen.manager.model.MeetingUser;

import java.io.Serializable;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 排序逻辑比较器
 */

public class UserComparator implements Serializable, Comparator<MeetingUser> {

    private Collator collator = Collator.getInstance(Locale.CHINA);
    private boolean isSortName = true;

    public UserComparator(boolean isSort) {
        this.isSortName = isSort;
    }

    @Override
    public int compare(MeetingUser arg0, MeetingUser arg1) {
        // The subtraction is reversed so larger priorities come first: priorities 5 and 2 give 2 -
        // 5 = -3, so the priority-5 user sorts before the other.
        int comparator = arg1.getSortPriority() - arg0.getSortPriority();
        if (isSortName && 0 == comparator) {
            comparator = compareValidator(arg0, arg1);
            if (0 == comparator) {
                comparator = compareCollationKey(arg0, arg1);
            }
        }
        return comparator;
    }

    /**
     * 根据中文字典排序
     */
    private int compareCollationKey(MeetingUser arg0, MeetingUser arg1) {
        CollationKey key0 = collator.getCollationKey(arg0.getDisplayName().toLowerCase());
        CollationKey key1 = collator.getCollationKey(arg1.getDisplayName().toLowerCase());
        return key0.compareTo(key1);
    }

    /**
     * 是否合法字符
     */
    private int compareValidator(MeetingUser arg0, MeetingUser arg1) {
        boolean isValidator0 = CharValidator.isValidChar(arg0.getDisplayName().substring(0, 1));
        boolean isValidator1 = CharValidator.isValidChar(arg1.getDisplayName().substring(0, 1));
        // A user whose first character passes CharValidator sorts after one whose first character
        // fails, because returning 1 places arg0 later.
        if (isValidator0 && !isValidator1) {
            return 1;
        } else if (!isValidator0 && isValidator1) {
            return -1;
        }
        return 0;
    }
}
