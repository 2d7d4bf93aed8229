/*
 * Parses a main slide object from JSON key by key. Keys are converted to camel case, a JSON null
 * is consumed as soon as it is seen, and the known keys are read with typed calls. The logo is
 * parsed inline into a PhotoObject that keeps only its id and URL. Unknown nested values are
 * skipped, and unknown scalars are set by reflection on the field of the same name.
 */
package app.belrania.ro.adapters.type_adapters;

import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.PhotoObject;
import app.belrania.ro.utils.ReflectionUtil;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MainSlideTypeAdapter extends TypeAdapter<MainSlide> {

    @Override
    public void write(JsonWriter out, MainSlide value) throws IOException {

    }

    @Override
    public MainSlide read(JsonReader in) throws IOException {
        MainSlide mainSlide = new MainSlide();

        while (!in.peek().equals(JsonToken.END_OBJECT)) {
            // Consumes the opening brace if the reader is still before it; inside the object, peek
            // yields names instead.
            if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                in.beginObject();
                continue;
            }

            String attribute = ReflectionUtil.convertNameToCamelCase(in.nextName());

            JsonToken nextToken = in.peek();

            // Nulls are consumed here, so a case below must read no value when nextToken is NULL.
            if(nextToken.equals(JsonToken.NULL)) {
                in.skipValue();
            }

            switch (attribute) {
                case "mainSlideId":
                    if (nextToken.equals(JsonToken.NULL)) {
                        mainSlide.setMainSlideId(null);
                    } else {
                        // nextInt throws for a fraction or for a value outside the int range.
                        mainSlide.setMainSlideId(in.nextInt());
                    }
                    break;

                case "logo":
                    // A null logo was already consumed and setLogo is not called, so the slide
                    // keeps its initial logo.
                    if (!nextToken.equals(JsonToken.NULL)) {
                        PhotoObject logo = null;

                        // Only photoId and photoURL are read from the logo; other fields are
                        // skipped.
                        while (!in.peek().equals(JsonToken.END_OBJECT)) {
                            // The first pass meets the logo's opening brace and creates the
                            // PhotoObject, so the setters below have an object to fill; an empty
                            // logo {} still yields an empty PhotoObject.
                            if (in.peek().equals(JsonToken.BEGIN_OBJECT)) {
                                in.beginObject();
                                logo = new PhotoObject();
                                continue;
                            }

                            // A logo given as a string or number is not an object, so nextName
                            // throws here.
                            String logoAttribute = ReflectionUtil.convertNameToCamelCase(in.nextName());

                            JsonToken logoNextToken = in.peek();

                            // Null logo fields are consumed here, and the cases then only assign
                            // null.
                            if(logoNextToken.equals(JsonToken.NULL)) {
                                in.skipValue();
                            }

                            switch (logoAttribute) {
                                case "photoId":
                                    if (logoNextToken.equals(JsonToken.NULL)) {
                                        logo.setPhotoId(null);
                                    } else {
                                        logo.setPhotoId(in.nextInt());
                                    }
                                    break;

                                case "photoURL":
                                    if (logoNextToken.equals(JsonToken.NULL)) {
                                        logo.setPhotoURL(null);
                                    } else {
                                        logo.setPhotoURL(in.nextString());
                                    }
                                    break;

                                default:
                                    if (!logoNextToken.equals(JsonToken.NULL)) {
                                        // Any other logo key has its whole value skipped.
                                        in.skipValue();
                                    }
                                    break;
                            }

                        }

                        // Closes the logo object; the outer loop then continues with the slide's
                        // next key.
                        in.endObject();
                        mainSlide.setLogo(logo);
                    }
                    break;

                case "title":
                    if (nextToken.equals(JsonToken.NULL)) {
                        mainSlide.setTitle(null);
                    } else {
                        mainSlide.setTitle(in.nextString());
                    }
                    break;

                case "slide":
                    if (nextToken.equals(JsonToken.NULL)) {
                        mainSlide.setSlide(null);
                    } else {
                        mainSlide.setSlide(in.nextString());
                    }
                    break;

                case "highlighted":
                    if (nextToken.equals(JsonToken.NULL)) {
                        mainSlide.setHighlighted(null);
                    } else {
                        // nextBoolean accepts only a JSON boolean; a quoted "true" throws.
                        mainSlide.setHighlighted(in.nextBoolean());
                    }
                    break;

                // The key public maps to setIsPublic, since public is a Java keyword.
                case "public":
                    if (nextToken.equals(JsonToken.NULL)) {
                        mainSlide.setIsPublic(null);
                    } else {
                        mainSlide.setIsPublic(in.nextBoolean());
                    }
                    break;

                default:
                    // Unknown nested values are dropped, so reflection only receives strings,
                    // booleans, numbers or null.
                    if (nextToken.equals(JsonToken.BEGIN_OBJECT) || nextToken.equals(JsonToken.BEGIN_ARRAY)) {
                        in.skipValue();
                    } else {

                        if (nextToken.equals(JsonToken.NULL)) {
                            ReflectionUtil.setValueForObjectOnName(null, mainSlide, attribute);
                        } else {
                            Object attributeValue = null;

                            if (nextToken.equals(JsonToken.STRING)) {
                                attributeValue = in.nextString();
                            } else if (nextToken.equals(JsonToken.BOOLEAN)) {
                                attributeValue = in.nextBoolean();
                            } else if (nextToken.equals(JsonToken.NUMBER)) {
                                // Every unknown whole number is passed to reflection as a Long,
                                // even when it is small, and a fractional one as a Double.
                                try {
                                    attributeValue = in.nextLong();
                                } catch (NumberFormatException e) {
                                    attributeValue = in.nextDouble();
                                }
                            }

                            ReflectionUtil.setValueForObjectOnName(attributeValue, mainSlide, attribute);

                        }
                    }
                    break;
            }
        }

        // Consumes the closing brace and leaves the reader at the caller's next array element or
        // key.
        in.endObject();

        return mainSlide;
    }
}
