/*
 * Gives Gson a hand-written adapter for six model classes and for Lists of four of them. create
 * asks adapterFor, which matches the requested Type exactly, first as List<element> and then as a
 * plain class. Any other type gets null, which tells Gson to try its next factory or its own
 * reflection adapter. Each matching call builds a new adapter instance.
 */
package app.belrania.ro.adapters;

import app.belrania.ro.adapters.type_adapters.BoolObjectTypeAdapter;
import app.belrania.ro.adapters.type_adapters.CompanyProfileListTypeAdapter;
import app.belrania.ro.adapters.type_adapters.CompanyProfileTypeAdapter;
import app.belrania.ro.adapters.type_adapters.MainSlideListTypeAdapter;
import app.belrania.ro.adapters.type_adapters.MainSlideTypeAdapter;
import app.belrania.ro.adapters.type_adapters.PageListTypeAdapter;
import app.belrania.ro.adapters.type_adapters.PageTypeAdapter;
import app.belrania.ro.adapters.type_adapters.StaticProfileListTypeAdapter;
import app.belrania.ro.adapters.type_adapters.StaticProfileTypeAdapter;
import app.belrania.ro.adapters.type_adapters.UserTypeAdapter;
import app.belrania.ro.models.BoolObject;
import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.MainSlide;
import app.belrania.ro.models.PageObject;
import app.belrania.ro.models.StaticProfile;
import app.belrania.ro.models.User;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Hands Gson the adapters of type_adapters for the models and their lists; other types get
 * Gson's own (null).
 */
public class DefaultTypeAdapterFactory implements TypeAdapterFactory {

    /**
     * The unchecked cast holds because each adapter returned below belongs to the very Type it was
     * matched on.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        return (TypeAdapter<T>) adapterFor(typeToken.getType());
    }

    private TypeAdapter<?> adapterFor(Type type) {
        // Only the raw type java.util.List matches, so ArrayList<MainSlide> or another List
        // subtype falls through to the class checks and gets null.
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == List.class) {
            // The element is compared by identity with a Class, so a wildcard such as List<?
            // extends MainSlide> or a List of a subclass gets no adapter.
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (element == MainSlide.class) return new MainSlideListTypeAdapter();
            if (element == CompanyProfile.class) return new CompanyProfileListTypeAdapter();
            if (element == PageObject.class) return new PageListTypeAdapter();
            if (element == StaticProfile.class) return new StaticProfileListTypeAdapter();
            // A List of any other element, such as List<User> or List<BoolObject>, is left to
            // Gson.
            return null;
        }
        // Equality, not instanceof, so a subclass of any of these models is not matched.
        if (type == User.class) return new UserTypeAdapter();
        if (type == BoolObject.class) return new BoolObjectTypeAdapter();
        if (type == MainSlide.class) return new MainSlideTypeAdapter();
        if (type == CompanyProfile.class) return new CompanyProfileTypeAdapter();
        if (type == PageObject.class) return new PageTypeAdapter();
        if (type == StaticProfile.class) return new StaticProfileTypeAdapter();
        return null;
    }
}
