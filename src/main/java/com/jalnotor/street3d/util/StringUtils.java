package com.jalnotor.street3d.util;

import java.util.Collection;

/**
 * 空串与空集合判断。
 */
public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * True when the collection is not null and holds at least one item.
     */
    public static boolean hasItems(Collection<?> items) {
        return items != null && !items.isEmpty();
    }
}
