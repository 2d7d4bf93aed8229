/*
 * Holds shared static values: credential and PDF library keys, a request code and a settings key.
 */
package app.belrania.ro.core;

public class Constants {
    public static String FileCreds = "YOUR_FILE_CREDS";
    public static String pdfKey = "YOUR_PLUGPDF_LICENSE_KEY";

    public static int PDF_REQUEST_CODE = 1;
    public static String kSettings = "com.inpos.belrania.kSettings";
}
