/*
 * Stand-in for io.flutter.plugin.common.StandardMessageCodec of the Flutter embedding (not the
 * library). It converts a value the way a trip through Flutter's standard codec does: null,
 * booleans, numbers, strings, typed arrays, lists and maps pass (lists become ArrayList, maps
 * HashMap, small longs Integer, floats, shorts and bytes their wider kinds, char sequences
 * String); any other value is refused with IllegalArgumentException, as the codec refuses it.
 */
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    @Override
    public Object carry(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Double
                || value instanceof String || value instanceof byte[] || value instanceof int[]
                || value instanceof long[] || value instanceof double[] || value instanceof float[]) {
            return value;
        }
        if (value instanceof Long) {
            long number = (Long) value;
            return number == (int) number ? (Object) (int) number : value;
        }
        if (value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(carry(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(carry(entry.getKey()), carry(entry.getValue()));
            }
            return map;
        }
        throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
}
