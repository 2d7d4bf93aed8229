/*
 * Shows simple alert dialogs that have a single "Ok" button. createAndShowDialogFromTask moves to
 * the UI thread of the Activity context. The exception variant then picks a message, and the
 * string variant builds and shows the dialog.
 */
package app.belrania.ro.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

    /**
     * The context must be an Activity, because it is cast to one to reach runOnUiThread.
     */
    public static void createAndShowDialogFromTask(final Exception exception, final String title, final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAndShowDialog(exception, title, context);
            }
        });
    }

    public static void createAndShowDialog(Exception exception, String title, Context context) {
        Throwable ex;
        String message;
        // Prefers the cause's message, so a wrapper exception around an IOException shows the
        // IOException's text.
        if (exception.getCause() != null) {
            ex = exception.getCause();
        } else {
            ex = exception;
        }
        message = ex.getMessage();
        createAndShowDialog(message, title, context, null);
    }

    public static void createAndShowDialog(final String message, final String title, Context context, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // okListener may be null, in which case the button just dismisses the dialog.
        builder.setNegativeButton("Ok", okListener);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.create().show();
    }
}
