/*
 * Compares dot-separated version strings part by part and returns the sign of target minus
 * current. Parts that both parse to non-negative numbers are compared as numbers, and all others
 * as plain strings.
 */
package com.quaralia.app.util;

import com.quaralia.core.util.common.NumberUtil;

public class VersionComparator {

    /**
     * 目标版本与当前版本比较
     *
     * @return < 0: 当前版本比目标版本新
     * = 0: 当前版本和目标版本相同
     * > 0: 当前版本比目标版本旧
     */
    public static int compareVersions(final String targetVersion, final String curVersion) {

        String[] thisParts = targetVersion.split("\\.");
        String[] thatParts = curVersion.split("\\.");

        return compareVersionArrays(thisParts, thatParts);
    }

    /**
     * Shared parts decide first. If they all tie, the version with more parts is the greater one,
     * so "1.2" against "1.2.0" gives -1, while "1.3" against "1.2.5" gives 1 from the second part.
     */
    private static int compareVersionArrays(String[] thisParts, String[] thatParts) {

        int partsLen = thisParts.length;
        if (partsLen == thatParts.length) {
            for (int i = 0; i < thisParts.length; i++) {
                int cpRet = compareVersionSegment(thisParts[i], thatParts[i]);
                if (cpRet != 0) {
                    return cpRet;
                }
            }
            return 0;
        } else if (thatParts.length > thisParts.length) {
            for (int i = 0; i < thisParts.length; i++) {
                int cpRet = compareVersionSegment(thisParts[i], thatParts[i]);
                if (cpRet != 0) {
                    return cpRet;
                }
            }
            return - 1;
        } else {
            for (int i = 0; i < thatParts.length; i++) {
                int cpRet = compareVersionSegment(thisParts[i], thatParts[i]);
                if (cpRet != 0) {
                    return cpRet;
                }
            }
            return 1;
        }
    }

    /**
     * A numeric comparison needs both parsed values to be non-negative, and -1 is passed as the
     * default. A part such as "rc1" therefore falls back to String.compareTo, so "rc1" against
     * "rc2" gives -1. Results are always clamped to -1, 0 or 1.
     */
    private static int compareVersionSegment(String segment1, String segment2) {
        int num1 = NumberUtil.parseInt(segment1, - 1);
        int num2 = NumberUtil.parseInt(segment2, - 1);
        if (num1 >= 0 && num2 >= 0) {
            if (num1 > num2) {
                return 1;
            } else if (num1 < num2) {
                return - 1;
            } else {
                return 0;
            }
        } else {
            int rt = segment1.compareTo(segment2);
            if (rt > 0) {
                return 1;
            } else if (rt < 0) {
                return - 1;
            } else {
                return 0;
            }
        }
    }

    private static int charHash(char ch) {
        String hash = String.valueOf(ch);
        String lowerHash = hash.toLowerCase();
        return lowerHash.hashCode();
    }
}
