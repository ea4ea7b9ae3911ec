/*
 * Gson adapter that turns a JSON flag given as a boolean, number, string or null into Integer 1 or
 * 0. On write it emits the Integer unchanged as a number, with null written as 0.
 */
package cn.briretix.yxt.http.api.typeAdapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson支持int、boolean类型判断
 */
public class IntBoolFlagAdapter extends TypeAdapter<Integer> {

  @Override
  public void write(JsonWriter out, Integer value) throws IOException {
    out.value(value == null ? 0 : value);
  }

  @Override
  public Integer read(JsonReader in) throws IOException {
    JsonToken peek = in.peek();
    switch (peek) {
      case BOOLEAN:
        // 处理boolean值
        return in.nextBoolean() ? 1 : 0;
      case NUMBER:
        // 处理int值
        return in.nextInt() == 0 ? 0 : 1;
      case STRING:
        // 处理string值
        String value = in.nextString();
        // Only "true" in any case or exactly "1" yields 1, so "yes" or "2" yield 0.
        return "true".equalsIgnoreCase(value) || "1".equals(value) ? 1 : 0;
      case NULL:
        // 处理null值
        in.nextNull();
        break;
      default:
        in.skipValue();
    }
    // Null and skipped tokens fall through to 0.
    return 0;
  }
}
