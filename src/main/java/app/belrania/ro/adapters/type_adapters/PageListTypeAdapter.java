/*
 * Converts a JSON array to and from a list of PageObject by handing each element to one lazily
 * created PageTypeAdapter, while this adapter handles only the array brackets.
 */
package app.belrania.ro.adapters.type_adapters;

import app.belrania.ro.models.PageObject;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PageListTypeAdapter extends TypeAdapter<List<PageObject>> {

    private PageTypeAdapter pageTypeAdapter;

    /**
     * Creates the element adapter on first use and reuses it for every later element and call.
     */
    public PageTypeAdapter getPageTypeAdapter() {
        if (pageTypeAdapter == null) {
            pageTypeAdapter = new PageTypeAdapter();
        }
        return pageTypeAdapter;
    }

    @Override
    public void write(JsonWriter out, List<PageObject> value) throws IOException {
        out.beginArray();
        for (PageObject page : value) {
            getPageTypeAdapter().write(out, page);
        }
        out.endArray();
    }

    @Override
    public List<PageObject> read(JsonReader in) throws IOException {
        List<PageObject> pageList = new ArrayList<>();

        in.beginArray();
        // Reads elements until the closing bracket, so an empty array yields an empty list.
        while (!in.peek().equals(JsonToken.END_ARRAY)) {
            pageList.add(getPageTypeAdapter().read(in));
        }
        in.endArray();

        return pageList;
    }
}
