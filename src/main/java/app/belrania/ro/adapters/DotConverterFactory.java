/*
 * Adapts Retrofit request and response bodies using one Gson instance that has
 * DefaultTypeAdapterFactory registered. On the request side, only the five listed model classes
 * get a converter, which writes the object as JSON; for every other type it returns null, so
 * Retrofit moves on to the next factory. On the response side, a converter is returned for every
 * type, but it only parses User, BoolObject or any parameterized List. Every other response type
 * decodes to null.
 */
package app.belrania.ro.adapters;

import app.belrania.ro.models.BoolObject;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.StaticProfile;
import app.belrania.ro.models.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class DotConverterFactory extends Converter.Factory {
    private final Gson gson;

    /**
     * Private, so instances come only from create(), which always supplies a non-null Gson.
     */
    private DotConverterFactory(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    public static DotConverterFactory create() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapterFactory(new DefaultTypeAdapterFactory());

        return new DotConverterFactory(builder.create());

    }

    public Gson getGson() {
        return this.gson;
    }

    @Nullable
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations
            , Annotation[] methodAnnotations, Retrofit retrofit) {


        // Uses exact class equality, so subclasses of these models, or any other type, fall
        // through to the null branch.
        if (User.class.equals(type) || MainSlide.class.equals(type) || StaticProfile.class.equals(type)
                || BoolObject.class.equals(type) || CompanyProfile.class.equals(type)) {
            return new Converter<Object, RequestBody>() {
                @Nullable
                @Override
                public RequestBody convert(final Object value) throws IOException {
                    return new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return MediaType.parse("application/json");
                        }

                        @Override
                        public void writeTo(BufferedSink bufferedSink) throws IOException {
                            // Serialization is deferred until OkHttp writes the body, so the value
                            // is turned into JSON at write time rather than when convert() runs.
                            bufferedSink.writeUtf8(gson.toJson(value));


                        }
                    };
                }
            };
        } else {
            return null;
        }
    }


    @Nullable
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {




        // A converter is returned for every response type, so later factories are never asked. The
        // type check happens inside convert() instead.
        return new Converter<ResponseBody, Object>() {
            @Nullable
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // Only the raw type is compared, so List<MainSlide> and List of any other element
                // type both match. Gson still receives the full parameterized type and parses the
                // elements to that type.
                if (User.class.equals(type) || BoolObject.class.equals(type)
                        || (type instanceof ParameterizedType
                        && List.class.equals(((ParameterizedType) type).getRawType()))) {
                    // string() reads the whole body into memory before parsing.
                    return gson.fromJson(value.string(), type);
                }
                // Unmatched types give a null result rather than an error.
                return null;
            }
        };
    }
}
