/*
 * Orders ContactItem objects by letter, with "@" first, "#" last, other letters compared as
 * strings, and equal letters returning 0.
 */
package com.quaralia.app.oa.weight.contact;

import java.util.Comparator;

public class ContactComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((ContactItem) o1, (ContactItem) o2);
    }

    public int compareItems(ContactItem item1, ContactItem item2) {

        if (item1.getLetter().equals(item2.getLetter())) {
            return 0;
        }
        // For example "@" against "B" gives -1, and "B" against "#" also gives -1, so "#" sorts
        // after B.
        if (item1.getLetter().equals("@") || item2.getLetter().equals("#")) { // 如果是@排前面
            return -1;
        } else if (item1.getLetter().equals("#") || item2.getLetter().equals("@")) { // 如果是#排后面
            return 1;
        } else { // 如果都不是
            return item1.getLetter().compareTo(item2.getLetter()); // 按名称的首字母比较
        }

    }
}
