/*
 * Singleton that builds absolute paths under the app's cache and files directories. setContext
 * must be called before any path method, because each one dereferences the context. Downloads and
 * backups go in the cache, installed files in the files directory.
 */
package app.belrania.ro.helpers;

import android.content.Context;

import java.io.File;

public class FileURLHelper {
    private static FileURLHelper ourInstance = new FileURLHelper();
    private Context context;

    public static FileURLHelper getInstance() {
        return ourInstance;
    }

    public String tempPathForFileName(String fileName) {
        return this.context.getCacheDir() + File.separator + fileName;
    }

    public String defaultPathForFileName(String fileName) {
        return this.context.getFilesDir() + File.separator + fileName;
    }

    public String backupPathForFileName(String fileName) {
        // The backup sits in the cache next to the temp file, with "-back" appended to the name.
        return context.getCacheDir() + File.separator + fileName + "-back";
    }

    public String pathForSplitPDF(String name) {
        // Creates cache/SharedCPs if it is missing; for "report" the result is
        // cache/SharedCPs/report.pdf.
        File pDir = new File(context.getCacheDir(), "SharedCPs");
        if (!pDir.exists()) {
            pDir.mkdirs();
        }

        return context.getCacheDir() + File.separator + "SharedCPs" + File.separator + name + ".pdf";
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
