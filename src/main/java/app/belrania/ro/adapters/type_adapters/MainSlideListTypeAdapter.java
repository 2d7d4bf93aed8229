/*
 * Reads a bare JSON array of main slides and parses every element with one MainSlideTypeAdapter
 * created on first use.
 */
package app.belrania.ro.adapters.type_adapters;

import app.belrania.ro.models.MainSlide;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainSlideListTypeAdapter extends TypeAdapter<List<MainSlide>> {

    /**
     * Built on first use and reused for every element of every array this adapter reads.
     */
    private MainSlideTypeAdapter mainSlideTypeAdapter;

    public MainSlideTypeAdapter getMainSlideTypeAdapter() {
        if(mainSlideTypeAdapter == null) {
            mainSlideTypeAdapter = new MainSlideTypeAdapter();
        }
        return mainSlideTypeAdapter;
    }

    @Override
    public void write(JsonWriter out, List<MainSlide> value) throws IOException {

    }

    @Override
    public List<MainSlide> read(JsonReader in) throws IOException {
        List<MainSlide> mainSlideList = new ArrayList<>();

        // The input must start with an array; beginArray throws if it is an object or a null.
        in.beginArray();

        while (!in.peek().equals(JsonToken.END_ARRAY)) {
            mainSlideList.add(getMainSlideTypeAdapter().read(in));
        }

        in.endArray();

        return mainSlideList;
    }
}
