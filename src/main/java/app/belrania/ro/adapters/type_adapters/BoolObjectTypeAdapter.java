/*
 * Parses a JSON object into a BoolObject with Gson's streaming reader. Each key is converted to
 * camel case and a JSON null is consumed as soon as it is seen. boolValue is read as a boolean,
 * any other scalar is handed to ReflectionUtil to set on the field of that name, and nested
 * objects and arrays are skipped.
 */
package app.belrania.ro.adapters.type_adapters;

import app.belrania.ro.models.BoolObject;
import app.belrania.ro.utils.ReflectionUtil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BoolObjectTypeAdapter extends TypeAdapter<BoolObject> {

    @Override
    public void write(JsonWriter out, BoolObject value) throws IOException {

    }

    @Override
    public BoolObject read(JsonReader in) throws IOException {
        BoolObject boolObject = new BoolObject();

        while (!in.peek().equals(JsonToken.END_OBJECT)) {
            // The reader may be handed over before or after the opening brace; this branch
            // consumes the brace on the first pass, since inside an object peek otherwise returns
            // a name.
            if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                in.beginObject();
                continue;
            }

            String attribute = ReflectionUtil.convertNameToCamelCase(in.nextName());

            JsonToken nextToken = in.peek();

            // Because a null is consumed here, every branch below must read no value when
            // nextToken is NULL.
            if(nextToken.equals(JsonToken.NULL)) {
                in.skipValue();
            }

            switch (attribute) {
                case "boolValue":
                    if (nextToken.equals(JsonToken.NULL)) {
                        boolObject.setBoolValue(null);
                    } else {
                        // nextBoolean throws on a value that is not a JSON boolean, such as the
                        // quoted string "true".
                        boolObject.setBoolValue(in.nextBoolean());
                    }
                    break;

                default:
                    if (nextToken.equals(JsonToken.BEGIN_OBJECT) || nextToken.equals(JsonToken.BEGIN_ARRAY)) {
                        in.skipValue();
                    } else {

                        if (nextToken.equals(JsonToken.NULL)) {
                            ReflectionUtil.setValueForObjectOnName(null, boolObject, attribute);
                        } else {
                            Object attributeValue = null;

                            if (nextToken.equals(JsonToken.STRING)) {
                                attributeValue = in.nextString();
                            } else if (nextToken.equals(JsonToken.BOOLEAN)) {
                                attributeValue = in.nextBoolean();
                            } else if (nextToken.equals(JsonToken.NUMBER)) {
                                // A fractional value such as 1.5 is passed on as a Double.
                                try {
                                    attributeValue = in.nextLong();
                                } catch (NumberFormatException e) {
                                    attributeValue = in.nextDouble();
                                }
                            }

                            ReflectionUtil.setValueForObjectOnName(attributeValue, boolObject, attribute);

                        }
                    }
                    break;
            }
        }

        // Consuming the closing brace leaves the reader on the following token, so a caller can go
        // on reading.
        in.endObject();

        return boolObject;
    }
}
