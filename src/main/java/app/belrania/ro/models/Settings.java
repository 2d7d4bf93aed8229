/*
 * Persisted settings: the last PDF update time for each slide id, and the title of the selected
 * main slide.
 */
package app.belrania.ro.models;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Settings {
    public Map<Integer, Date> lastPdfUpdate = new HashMap<>();
    public String selectedMainSlideTitle;
}
