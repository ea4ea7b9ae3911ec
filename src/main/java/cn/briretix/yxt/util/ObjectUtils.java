/*
 * Null, emptiness, bounds and number-conversion checks over loosely typed values, such as parsed
 * JSON or collection contents. Each method tests the argument with instanceof in a fixed order and
 * gives a fixed fallback for types it does not know.
 */
package cn.briretix.yxt.util;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;

public class ObjectUtils {

    /**
     * Returns true when index is at or past the end: int[3] with index 3 gives true, and index 2
     * gives false. A null object or a negative index is always out of bounds. A type not listed
     * here, such as String or boolean[], falls through to false.
     */
    public static boolean isOutOfBounds(Object obj, int index) {
        if (obj != null && index >= 0) {
            if (obj instanceof Collection) {
                return (index >= ((Collection) obj).size() ? true : false);
            }

            else if (obj instanceof Object[]) {
                return (index >= ((Object[]) obj).length ? true : false);
            }

            else if (obj instanceof byte[]) {
                return (index >= ((byte[]) obj).length ? true : false);
            }

            else if (obj instanceof short[]) {
                return (index >= ((short[]) obj).length ? true : false);
            }

            else if (obj instanceof int[]) {
                return (index >= ((int[]) obj).length ? true : false);
            }

            else if (obj instanceof long[]) {
                return (index >= ((long[]) obj).length ? true : false);
            }

            else if (obj instanceof float[]) {
                return (index >= ((float[]) obj).length ? true : false);
            }

            else if (obj instanceof double[]) {
                return (index >= ((double[]) obj).length ? true : false);
            }

            else if (obj instanceof char[]) {
                return (index >= ((char[]) obj).length ? true : false);
            }

            else if (obj instanceof JSONArray) {
                return (index >= ((JSONArray) obj).length() ? true : false);
            }
            return false;
        }
        return true;
    }

    /**
     * Isempty boolean.
     *
     * @param obj
     *            the obj
     * @return the boolean
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }

        else {
            if (obj instanceof java.lang.String) {
                // A String of only whitespace counts as empty, so "  " gives true.
                if (((String) obj).trim().length() == 0) {
                    return true;
                }
                return false;
            }

            else if (obj instanceof java.util.Map<?, ?>) {
                return ((java.util.Map<?, ?>) obj).isEmpty();
            }

            else if (obj instanceof java.util.Collection<?>) {

                return ((Collection<?>) obj).isEmpty();
            }

            else if (obj instanceof Object[]) {
                return ((Object[]) obj).length == 0 ? true : false;
            }
        }
        // Non-null values of other types, including primitive arrays and numbers, are never empty.
        return false;
    }
    /**
     * 強転数値型。
     *
     * @param obj
     * @return
     */
    public static int convertToInt(Object obj) {
        // -1 is also the failure value, so a real -1 cannot be told apart from an input that could
        // not be converted. Long, null and other types also return -1.
        int result = -1;
        if (obj instanceof Integer) {
            result = ((Integer) obj).intValue();
        } else if (obj instanceof String) {
            try {
                // parseInt accepts no spaces or decimals, so " 5" or "5.0" leaves -1.
                result = Integer.parseInt((String) obj);
            } catch (NumberFormatException e) {
                // not a number: keep -1
            }
        } else if (obj instanceof Double) {
            // intValue truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
            result = ((Double) obj).intValue();
        } else if (obj instanceof Float) {
            result = ((Float) obj).intValue();
        }
        return result;
    }
}
