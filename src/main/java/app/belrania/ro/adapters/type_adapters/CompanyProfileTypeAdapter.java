/*
 * Converts CompanyProfile to and from JSON. write emits only the fields that are not null, giving
 * the main slide as its title string and the page list as nested JSON from a default Gson. read
 * walks the object key by key and delegates the main slide and the pages to child adapters created
 * on first use. It reads the other known keys with typed calls, drops lastModification and sets
 * unknown scalar keys by reflection.
 */
package app.belrania.ro.adapters.type_adapters;

import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.utils.ReflectionUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CompanyProfileTypeAdapter extends TypeAdapter<CompanyProfile> {

    /**
     * The child adapters are built lazily and kept, so one CompanyProfileTypeAdapter reuses them
     * for every profile it reads.
     */
    private MainSlideTypeAdapter mainSlideTypeAdapter;
    private PageListTypeAdapter pageListTypeAdapter;

    public MainSlideTypeAdapter getMainSlideTypeAdapter() {
        if(mainSlideTypeAdapter == null) {
            mainSlideTypeAdapter = new MainSlideTypeAdapter();
        }
        return mainSlideTypeAdapter;
    }

    public PageListTypeAdapter getPageListTypeAdapter() {
        if(pageListTypeAdapter == null) {
            pageListTypeAdapter = new PageListTypeAdapter();
        }
        return pageListTypeAdapter;
    }

    @Override
    public void write(JsonWriter out, CompanyProfile value) throws IOException {

        out.beginObject();

        if(value.getMainSlide() != null) {
            // Only the slide's title is written, not the whole slide object.
            out.name("mainSlide").value(value.getMainSlide().getTitle());
        }

        if(value.getPageList() != null) {
            // toJson yields a JSON string and jsonValue inserts it raw, so pages appear as an
            // array rather than a quoted string; the new default Gson uses none of the adapters in
            // this package.
            out.name("pages").jsonValue(new GsonBuilder().create().toJson(value.getPageList()));
        }

        if(value.getTitle() != null) {
            out.name("title").value(value.getTitle());
        }

        if(value.getUserName() != null) {
            // The user name is written under the key user.
            out.name("user").value(value.getUserName());
        }

        if(value.getCpId() != null) {
            out.name("cpId").value(value.getCpId());
        }

        out.endObject();

    }

    @Override
    public CompanyProfile read(JsonReader in) throws IOException {
        CompanyProfile companyProfile = new CompanyProfile();

        while (!in.peek().equals(JsonToken.END_OBJECT)) {
            // On the first pass this opens the object, so the reader may be passed in either
            // before or after its brace.
            if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                in.beginObject();
                continue;
            }

            String attribute = ReflectionUtil.convertNameToCamelCase(in.nextName());

            JsonToken nextToken = in.peek();

            // A null value is consumed here, and the cases below then only assign null.
            if(nextToken.equals(JsonToken.NULL)) {
                in.skipValue();
            }

            switch (attribute) {
                case "mainSlide":
                    if (nextToken.equals(JsonToken.NULL)) {
                        companyProfile.setMainSlide(null);
                    } else {
                        // The slide adapter consumes the whole nested object, braces included, and
                        // leaves the reader at this profile's next key.
                        companyProfile.setMainSlide(getMainSlideTypeAdapter().read(in));
                    }
                    break;

                case "pages":
                    if (nextToken.equals(JsonToken.NULL)) {
                        companyProfile.setPageList(null);
                    } else {
                        companyProfile.setPageList(getPageListTypeAdapter().read(in));
                    }
                    break;

                case "order":
                    if (nextToken.equals(JsonToken.NULL)) {
                        companyProfile.setOrder(null);
                    } else {
                        // nextInt throws for a fraction such as 1.5 or for a number outside the
                        // int range.
                        companyProfile.setOrder(in.nextInt());
                    }
                    break;

                case "title":
                    if (nextToken.equals(JsonToken.NULL)) {
                        companyProfile.setTitle(null);
                    } else {
                        companyProfile.setTitle(in.nextString());
                    }
                    break;

                // The key static is mapped to setStaticProfile, since static is a Java keyword and
                // cannot name a field.
                case "static":
                    if (nextToken.equals(JsonToken.NULL)) {
                        companyProfile.setStaticProfile(null);
                    } else {
                        companyProfile.setStaticProfile(in.nextInt());
                    }
                    break;

                case "lastModification":
                    // The value is skipped whatever its form, and the field is set to null even
                    // when the JSON carries a value.
                    if (!nextToken.equals(JsonToken.NULL)) {
                        in.skipValue();
                    }
                    companyProfile.setLastModification(null);
                    break;

                case "user":
                    if (nextToken.equals(JsonToken.NULL)) {
                        companyProfile.setUser(null);
                    } else {
                        companyProfile.setUser(in.nextInt());
                    }
                    break;

                case "cpId":
                    if (nextToken.equals(JsonToken.NULL)) {
                        companyProfile.setCpId(null);
                    } else {
                        companyProfile.setCpId(in.nextInt());
                    }
                    break;

                default:
                    // Unknown objects and arrays are dropped, so only scalars reach reflection.
                    if (nextToken.equals(JsonToken.BEGIN_OBJECT) || nextToken.equals(JsonToken.BEGIN_ARRAY)) {
                        in.skipValue();
                    } else {

                        if (nextToken.equals(JsonToken.NULL)) {
                            ReflectionUtil.setValueForObjectOnName(null, companyProfile, attribute);
                        } else {
                            Object attributeValue = null;

                            if (nextToken.equals(JsonToken.STRING)) {
                                attributeValue = in.nextString();
                            } else if (nextToken.equals(JsonToken.BOOLEAN)) {
                                attributeValue = in.nextBoolean();
                            } else if (nextToken.equals(JsonToken.NUMBER)) {
                                // Whole numbers go to reflection as Long, so 7 becomes 7L; a
                                // fraction such as 2.5 makes nextLong throw, and the same token is
                                // then read as a Double.
                                try {
                                    attributeValue = in.nextLong();
                                } catch (NumberFormatException e) {
                                    attributeValue = in.nextDouble();
                                }
                            }

                            ReflectionUtil.setValueForObjectOnName(attributeValue, companyProfile, attribute);

                        }
                    }
                    break;
            }
        }

        // Closes the object, so a caller's loop, such as the list adapter's, continues at the next
        // element.
        in.endObject();

        return companyProfile;
    }
}
