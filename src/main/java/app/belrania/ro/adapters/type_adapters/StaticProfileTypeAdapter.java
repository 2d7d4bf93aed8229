/*
 * Builds a StaticProfile from a JSON object, reading title, order, mainSlide and companyProfiles
 * with dedicated code and handing other scalar fields to ReflectionUtil by their camel-cased name.
 * Nested data is parsed by two lazily created adapters: MainSlideTypeAdapter for the mainSlide
 * object, of which only the id is kept, and CompanyProfileListTypeAdapter for the companyProfiles
 * value. Objects and arrays under other names are skipped.
 */
package app.belrania.ro.adapters.type_adapters;

import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.StaticProfile;
import app.belrania.ro.utils.ReflectionUtil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class StaticProfileTypeAdapter extends TypeAdapter<StaticProfile> {

    private MainSlideTypeAdapter mainSlideTypeAdapter;
    private CompanyProfileListTypeAdapter companyProfileListTypeAdapter;

    /**
     * Both getters create their adapter on first use and reuse it for every later profile read by
     * this instance.
     */
    public MainSlideTypeAdapter getMainSlideTypeAdapter() {
        if (mainSlideTypeAdapter == null) {
            mainSlideTypeAdapter = new MainSlideTypeAdapter();
        }
        return mainSlideTypeAdapter;
    }

    public CompanyProfileListTypeAdapter getCompanyProfileListTypeAdapter() {
        if (companyProfileListTypeAdapter == null) {
            companyProfileListTypeAdapter = new CompanyProfileListTypeAdapter();
        }
        return companyProfileListTypeAdapter;
    }

    @Override
    public void write(JsonWriter out, StaticProfile value) throws IOException {
    }

    @Override
    public StaticProfile read(JsonReader in) throws IOException {
        StaticProfile staticProfile = new StaticProfile();
        // The loop enters the object itself when positioned on its opening brace. This lets
        // StaticProfileListTypeAdapter call read while the reader sits on each array element.
        while (!in.peek().equals(JsonToken.END_OBJECT)) {
            if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                in.beginObject();
            } else {
                String name = ReflectionUtil.convertNameToCamelCase(in.nextName());
                JsonToken token = in.peek();
                // A null value is consumed here once, and every branch below checks the saved
                // token and sets null instead of reading.
                if (token.equals(JsonToken.NULL)) {
                    in.skipValue();
                }
                switch (name) {
                    case "title": {
                        String value = null;
                        if (!token.equals(JsonToken.NULL)) {
                            value = in.nextString();
                        }
                        staticProfile.setTitle(value);
                    }
                    break;
                    case "order": {
                        Integer value = null;
                        if (!token.equals(JsonToken.NULL)) {
                            value = in.nextInt();
                        }
                        staticProfile.setOrder(value);
                    }
                    break;
                    case "mainSlide": {
                        Integer value = null;
                        if (!token.equals(JsonToken.NULL)) {
                            // MainSlideTypeAdapter consumes the whole nested object, and the
                            // result is reduced to its getMainSlideId value.
                            value = getMainSlideTypeAdapter().read(in).getMainSlideId();
                        }
                        staticProfile.setMainSlide(value);
                    }
                    break;
                    case "companyProfiles": {
                        List<CompanyProfile> cpList = null;
                        if (!token.equals(JsonToken.NULL)) {
                            // The expected shape of the companyProfiles value is left to
                            // CompanyProfileListTypeAdapter. A JSON null leaves the list null, not
                            // empty.
                            cpList = getCompanyProfileListTypeAdapter().read(in);
                        }
                        staticProfile.setCompanyProfileList(cpList);
                    }
                    break;
                    default: {
                        // Unknown objects and arrays are dropped entirely, so only scalars reach
                        // ReflectionUtil.
                        if (token.equals(JsonToken.BEGIN_OBJECT) || token.equals(JsonToken.BEGIN_ARRAY)) {
                            in.skipValue();
                        } else {
                            Object value = null;
                            if (token.equals(JsonToken.NULL)) {
                                ReflectionUtil.setValueForObjectOnName(value, staticProfile, name);
                                // continue avoids the second setValueForObjectOnName call at the
                                // end of this branch.
                                continue;
                            }
                            if (token.equals(JsonToken.STRING)) {
                                value = in.nextString();
                            } else {
                                if (token.equals(JsonToken.BOOLEAN)) {
                                    value = in.nextBoolean();
                                } else {
                                    if (token.equals(JsonToken.NUMBER)) {
                                        // Unknown numbers are read as Long, and a fractional
                                        // value as Double.
                                        try {
                                            // A failed nextLong leaves the number buffered in the
                                            // reader, so nextDouble parses the same token. For
                                            // example, 7 gives Long 7 and 7.25 gives Double 7.25.
                                            value = in.nextLong();
                                        } catch (NumberFormatException e) {
                                            value = in.nextDouble();
                                        }
                                    }
                                }
                            }
                            ReflectionUtil.setValueForObjectOnName(value, staticProfile, name);
                        }
                    }
                }
            }
        }
        in.endObject();
        return staticProfile;
    }
}
