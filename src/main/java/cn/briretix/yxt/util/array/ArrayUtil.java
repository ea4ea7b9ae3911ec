/*
 * Small checks on collections.
 */
package cn.briretix.yxt.util.array;

import java.util.Collection;

public final class ArrayUtil {
    private ArrayUtil() {
    }

    /** True for a null or empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
