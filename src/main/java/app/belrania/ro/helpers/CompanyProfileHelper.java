/*
 * Resolves the currently selected main slide by reading its title from the stored Settings and
 * looking it up in the ModelController singleton. Returns null when no title has been selected.
 */
package app.belrania.ro.helpers;

import android.app.Activity;

import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.core.Constants;
import app.belrania.ro.models.MainSlide;

public class CompanyProfileHelper {

    public static MainSlide selectedMainSlide(Activity activity) {
        String selectedMainSlideTitle = SettingsHelper.settingsFromSharedPreferences(Constants.kSettings,activity).selectedMainSlideTitle;
        if (selectedMainSlideTitle == null) {
            return null;
        } else {
            return ModelController.getInstance().mainSlideForTitle(selectedMainSlideTitle);
        }
    }
    
}
