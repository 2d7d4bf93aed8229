/*
 * Reads a JSON object whose "staticProfiles" array holds StaticProfile objects, parsing each one
 * through a single lazily created StaticProfileTypeAdapter. After the whole object is read, every
 * parsed profile gets the current time as lastUpdate. ModelController then deletes stored static
 * profiles older than its cutoff, so read also changes the database.
 */
package app.belrania.ro.adapters.type_adapters;

import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.models.StaticProfile;
import app.belrania.ro.utils.ReflectionUtil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StaticProfileListTypeAdapter extends TypeAdapter<List<StaticProfile>> {

    private StaticProfileTypeAdapter staticProfileTypeAdapter;

    public StaticProfileTypeAdapter getStaticProfileTypeAdapter() {
        if (staticProfileTypeAdapter == null) {
            staticProfileTypeAdapter = new StaticProfileTypeAdapter();
        }
        return staticProfileTypeAdapter;
    }

    @Override
    public void write(JsonWriter out, List<StaticProfile> value) throws IOException {
    }

    @Override
    public List<StaticProfile> read(JsonReader in) throws IOException {
        List<StaticProfile> staticProfileList = new ArrayList<>();

        // The loop opens the enclosing object itself and stops at its closing brace, which
        // endObject consumes. Fields other than staticProfiles are skipped whole.
        while (!in.peek().equals(JsonToken.END_OBJECT)) {
            if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                in.beginObject();
            } else {
                String name = ReflectionUtil.convertNameToCamelCase(in.nextName());
                JsonToken token = in.peek();
                if (token.equals(JsonToken.NULL)) {
                    in.skipValue();
                }
                switch (name) {
                    case "staticProfiles": {
                        // A null staticProfiles leaves the list empty. Otherwise the array is read
                        // element by element until its closing bracket.
                        if (!token.equals(JsonToken.NULL)) {
                            in.beginArray();
                            while (!in.peek().equals(JsonToken.END_ARRAY)) {
                                StaticProfile staticProfile = getStaticProfileTypeAdapter().read(in);
                                staticProfileList.add(staticProfile);
                            }
                            in.endArray();
                        }
                    }
                    break;
                    default:
                        if (!token.equals(JsonToken.NULL)) {
                            in.skipValue();
                        }
                        break;
                }
            }
        }
        in.endObject();

        for (StaticProfile sp : staticProfileList) {
            // Each profile gets its own new Date. The delete that follows acts on stored
            // RStaticProfile rows, not on the objects in this list.
            sp.setLastUpdate(new Date());
        }

        ModelController.getInstance().deleteOldStaticProfiles();

        return staticProfileList;
    }
}
