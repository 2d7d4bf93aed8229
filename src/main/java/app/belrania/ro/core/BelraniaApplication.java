/*
 * Prepares app-wide state when the process starts. It hands the application context to the model,
 * web service and file URL singletons, and deletes the files left in the cache's SharedCPs folder.
 * It then initializes the PlugPDF library with the configured key and turns its update check off.
 */
package app.belrania.ro.core;

import android.app.Application;
import android.util.Log;

import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.helpers.FileURLHelper;

import com.epapyrus.plugpdf.core.PlugPDF;

import java.io.File;

public class BelraniaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ModelController.getInstance().setContext(this);
        WebService.getInstance().setContext(this);
        FileURLHelper.getInstance().setContext(this);
        // Remove files left over from earlier company profile sharing
        File sharesCPFolder = new File(getCacheDir(), "SharedCPs");
        if(sharesCPFolder.isDirectory() && sharesCPFolder.listFiles() != null) {
            File[] files = sharesCPFolder.listFiles();
            for(File file : files){
                file.delete();
            }
        }
        // A failed PlugPDF init is only logged, and startup goes on.
        try {
            PlugPDF.init(getApplicationContext(),Constants.pdfKey);
            PlugPDF.setUpdateCheckEnabled(false);
        } catch (Exception e) {
            Log.e("PlugPDF", "Invalid license exception",e);
        }
    }

}
