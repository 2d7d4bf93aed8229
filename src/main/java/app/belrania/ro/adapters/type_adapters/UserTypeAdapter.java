/*
 * Converts a User to a JSON object with username and password, and reads one back. Reading matches
 * camel-cased field names: username is set directly, other scalar values go to ReflectionUtil by
 * name, and nested objects and arrays are skipped.
 */
package app.belrania.ro.adapters.type_adapters;

import app.belrania.ro.models.User;
import app.belrania.ro.utils.ReflectionUtil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class UserTypeAdapter extends TypeAdapter<User> {

    @Override
    public void write(JsonWriter out, User value) throws IOException {
        // Null fields are left out of the output. A User without a password writes only
        // {"username": ...}, and an all-null User writes {}.
        out.beginObject();
        if (value.getUserName() != null) {
            out.name("username");
            out.value(value.getUserName());
        }
        if (value.getPassword() != null) {
            out.name("password");
            out.value(value.getPassword());
        }
        out.endObject();
    }

    @Override
    public User read(JsonReader in) throws IOException {
        User user = new User();
        // The loop opens the object itself when it sees the opening brace and stops at the closing
        // brace, which endObject then consumes.
        while (!in.peek().equals(JsonToken.END_OBJECT)) {
            if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                in.beginObject();
            } else {
                String name = ReflectionUtil.convertNameToCamelCase(in.nextName());
                JsonToken token = in.peek();
                // The null is consumed here once. Later branches rely on the token still being
                // NULL and must not read again.
                if (token.equals(JsonToken.NULL)) {
                    in.skipValue();
                }
                switch (name) {
                    // This case matches only if convertNameToCamelCase turns the incoming name
                    // into exactly "username", the same key write emits. Password and any other
                    // field take the default branch.
                    case "username": {
                        if (token.equals(JsonToken.NULL)) {
                            user.setUserName(null);
                        } else {
                            String userName = in.nextString();
                            user.setUserName(userName);
                        }
                    }
                    break;
                    default: {
                        if (token.equals(JsonToken.BEGIN_OBJECT) || token.equals(JsonToken.BEGIN_ARRAY)) {
                            in.skipValue();
                        } else {
                            Object value = null;
                            if (token.equals(JsonToken.NULL)) {
                                ReflectionUtil.setValueForObjectOnName(value, user, name);
                                // continue skips the final setValueForObjectOnName call, since the
                                // null was already passed on.
                                continue;
                            }
                            if (token.equals(JsonToken.STRING)) {
                                value = in.nextString();
                            } else {
                                if (token.equals(JsonToken.BOOLEAN)) {
                                    value = in.nextBoolean();
                                } else {
                                    if (token.equals(JsonToken.NUMBER)) {
                                        // Unknown numbers become Long, and a fractional one
                                        // Double.
                                        try {
                                            // After a failed nextLong the reader still holds the
                                            // number, so nextDouble reads it. For example, 12
                                            // becomes Long 12 and 12.5 becomes Double 12.5.
                                            value = in.nextLong();
                                        } catch (NumberFormatException e) {
                                            value = in.nextDouble();
                                        }
                                    }
                                }
                            }
                            ReflectionUtil.setValueForObjectOnName(value, user, name);
                        }
                    }
                }
            }
        }
        in.endObject();
        return user;
    }
}
