/*
 * Reads a list of CompanyProfile objects from either a bare JSON array or an object that holds the
 * array under companyProfiles. Every element is parsed by one CompanyProfileTypeAdapter, created
 * on first use and reused.
 */
package app.belrania.ro.adapters.type_adapters;

import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.utils.ReflectionUtil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CompanyProfileListTypeAdapter extends TypeAdapter<List<CompanyProfile>> {

    /**
     * Public, so a caller may set its own element adapter before reading; if it is left null, the
     * getter creates one.
     */
    public CompanyProfileTypeAdapter companyProfileTypeAdapter;

    public CompanyProfileTypeAdapter getCompanyProfileTypeAdapter() {
        if(companyProfileTypeAdapter == null) {
            companyProfileTypeAdapter = new CompanyProfileTypeAdapter();
        }
        return companyProfileTypeAdapter;
    }

    @Override
    public void write(JsonWriter out, List<CompanyProfile> value) throws IOException {

    }

    @Override
    public List<CompanyProfile> read(JsonReader in) throws IOException {
        List<CompanyProfile> companyProfileList = new ArrayList<>();

        // The first token picks the form: an array is read element by element, and anything else
        // is walked as a wrapper object.
        if(in.peek().equals(JsonToken.BEGIN_ARRAY)) {
            in.beginArray();

            while (!in.peek().equals(JsonToken.END_ARRAY)) {
                companyProfileList.add(getCompanyProfileTypeAdapter().read(in));
            }

            in.endArray();

        } else {

            while (!in.peek().equals(JsonToken.END_OBJECT)) {
                if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                    in.beginObject();
                    continue;
                }

                String attribute = ReflectionUtil.convertNameToCamelCase(in.nextName());

                JsonToken nextToken = in.peek();

                if(nextToken.equals(JsonToken.NULL)) {
                    in.skipValue();
                }

                switch (attribute) {
                    case "companyProfiles":
                        // A null companyProfiles was already consumed above and leaves the list
                        // empty.
                        if (!nextToken.equals(JsonToken.NULL)) {
                            in.beginArray();

                            while (!in.peek().equals(JsonToken.END_ARRAY)) {
                                companyProfileList.add(getCompanyProfileTypeAdapter().read(in));
                            }

                            in.endArray();
                        }
                        break;

                    default:
                        // The whole value of any other key is skipped, nested or not.
                        if (!nextToken.equals(JsonToken.NULL)) {
                            in.skipValue();
                        }
                        break;
                }
            }

            in.endObject();
        }

        // The result is never null; it is empty when no elements were found.
        return companyProfileList;
    }
}
