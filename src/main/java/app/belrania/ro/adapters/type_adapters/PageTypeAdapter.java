/*
 * Maps a JSON object to a PageObject and back. Reading walks the object's fields and passes each
 * name through ReflectionUtil.convertNameToCamelCase. The fields pageId, key and value are read as
 * integers into setters, nested objects and arrays under other names are skipped, and other scalar
 * values are handed to ReflectionUtil by field name. Writing emits only key and value.
 */
package app.belrania.ro.adapters.type_adapters;

import app.belrania.ro.models.PageObject;
import app.belrania.ro.utils.ReflectionUtil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PageTypeAdapter extends TypeAdapter<PageObject> {

    @Override
    public void write(JsonWriter out, PageObject value) throws IOException {
        out.beginObject();
        if (value.getKey() != null) {
            out.name("key");
            out.value(value.getKey());
        }
        if (value.getValue() != null) {
            out.name("value");
            out.value(value.getValue());
        }
        out.endObject();
    }

    @Override
    public PageObject read(JsonReader in) throws IOException {
        PageObject pageObject = new PageObject();
        // The BEGIN_OBJECT branch consumes the opening brace inside the loop, so read works
        // whether or not the caller has already entered the object.
        while (!in.peek().equals(JsonToken.END_OBJECT)) {
            if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                in.beginObject();
            } else {
                String name = ReflectionUtil.convertNameToCamelCase(in.nextName());
                JsonToken token = in.peek();
                // A JSON null is consumed here, once, before the switch. Every case then tests the
                // saved token instead of reading, so no case may read a value when the token is
                // NULL.
                if (token.equals(JsonToken.NULL)) {
                    in.skipValue();
                }
                switch (name) {
                    case "pageId": {
                        Integer value = null;
                        if (!token.equals(JsonToken.NULL)) {
                            // nextInt throws NumberFormatException for a value such as 2.5 that is
                            // not an integer.
                            value = in.nextInt();
                        }
                        pageObject.setPageId(value);
                    }
                    break;
                    case "key": {
                        Integer key = null;
                        if (!token.equals(JsonToken.NULL)) {
                            key = in.nextInt();
                        }
                        pageObject.setKey(key);
                    }
                    break;
                    case "value": {
                        Integer value = null;
                        if (!token.equals(JsonToken.NULL)) {
                            value = in.nextInt();
                        }
                        pageObject.setValue(value);
                    }
                    break;
                    default: {
                        if (token.equals(JsonToken.BEGIN_OBJECT) || token.equals(JsonToken.BEGIN_ARRAY)) {
                            in.skipValue();
                        } else {
                            Object value = null;
                            if (token.equals(JsonToken.NULL)) {
                                ReflectionUtil.setValueForObjectOnName(value, pageObject, name);
                                // continue skips the second setValueForObjectOnName call below,
                                // because the null was already consumed and passed on.
                                continue;
                            }
                            if (token.equals(JsonToken.STRING)) {
                                value = in.nextString();
                            } else {
                                if (token.equals(JsonToken.BOOLEAN)) {
                                    value = in.nextBoolean();
                                } else {
                                    if (token.equals(JsonToken.NUMBER)) {
                                        // Numbers are read as Long, and a fractional number as
                                        // Double.
                                        try {
                                            // A failed nextLong leaves the number buffered in the
                                            // reader, so nextDouble reads the same token. For
                                            // example, 3.0 becomes Long 3 and 2.5 becomes Double
                                            // 2.5.
                                            value = in.nextLong();
                                        } catch (NumberFormatException e) {
                                            value = in.nextDouble();
                                        }
                                    }
                                }
                            }
                            ReflectionUtil.setValueForObjectOnName(value, pageObject, name);
                        }
                    }
                }
            }
        }
        in.endObject();
        return pageObject;
    }
}
