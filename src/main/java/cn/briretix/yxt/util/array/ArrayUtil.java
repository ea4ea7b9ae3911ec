/*
 * Null-safe emptiness checks for arrays and collections.
 */
package cn.briretix.yxt.util.array;

import java.util.Collection;

public class ArrayUtil {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
