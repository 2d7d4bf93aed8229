/*
 * Copies files and reads whole files into memory. copyFile does a channel-to-channel transfer and
 * is used to install and restore PDFs. readAssetFile loads either a bundled asset or a file from
 * the app's files directory, resolved through FileURLHelper, into a byte array.
 */
package app.belrania.ro.helpers;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class FileManagementHelper {
    /**
     * Overwrites dst. If src cannot be opened the exception is thrown before dst is touched.
     * Otherwise the whole source, from position 0 to its size, is transferred, and both channels
     * are closed in finally.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    public static byte[] readAssetFile(String name, boolean inAssets, Activity activity) {
        byte[] data = null;
        InputStream in = null;
        try {
            if (inAssets) {
                in = activity.getResources().getAssets().open(name);
            } else {
                in = new FileInputStream(new File(FileURLHelper.getInstance().defaultPathForFileName(name)));
            }
            // The buffer is sized from available() and filled with one read call. A size of 0
            // leaves the result null, as does any exception, which is logged.
            int size = in.available();
            if (0 < size) {
                data = new byte[size];
                in.read(data);
            }
        } catch (Exception e) {
            Log.e("PlugPDF", "[ERROR] open fail because, ", e);
        } finally {
            // Closed whether or not the read worked.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return data;
    }
}
