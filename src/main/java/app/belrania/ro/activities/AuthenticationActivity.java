/*
 * Login screen that either skips itself for a stored user or signs the user in through WebService,
 * then moves on to ProgressActivity. onCreate checks ModelController for a current user and, if
 * one exists, puts its token into the web service's authorization header before starting
 * ProgressActivity. loginTapped and forgotTapped share one pattern: build a User from the form,
 * hide the keyboard, show a blocking progress dialog, and dismiss it in whichever callback fires.
 * skipTapped goes straight to ProgressActivity without credentials.
 */
package app.belrania.ro.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.belrania.ro.R;
import app.belrania.ro.controllers.ModelController;
import app.belrania.ro.controllers.webServices.WSCallback;
import app.belrania.ro.controllers.webServices.WebService;
import app.belrania.ro.helpers.DialogHelper;
import app.belrania.ro.models.User;

public class AuthenticationActivity extends AppCompatActivity {

    private EditText userNameEditText, passwordEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved user's token goes into the authorization header so requests made after
        // ProgressActivity starts are authenticated; the layout below is still set either way.
        if(ModelController.getInstance().getCurrentUser() != null) {
            WebService.getInstance().setupAuthorizationHeaderWithToken(ModelController.getInstance().getCurrentUser().getToken());
            startActivity(new Intent(this, ProgressActivity.class));
        }

        setContentView(R.layout.activity_authentication);

        userNameEditText = findViewById(R.id.etEmail);
        passwordEditText = findViewById(R.id.etParola);
    }

    /**
     * Sends the typed user name and password. On success the fields are cleared, so coming back to
     * this screen shows an empty form; on failure the server's error message is shown in a dialog.
     */
    public void loginTapped(View view) {
        User user = new User();
        user.setUserName(userNameEditText.getText().toString());
        user.setPassword(passwordEditText.getText().toString());

        // The keyboard can only be hidden through the window token of the focused view, so this
        // step is skipped when nothing has focus.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the dialog stays up until the success or failure callback dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        WebService.getInstance().login(user, new WSCallback.WSSuccessCallback() {
            @Override
            public void onResponse() {
                progressDialog.dismiss();

                userNameEditText.setText("");
                passwordEditText.setText("");

                startActivity(new Intent(AuthenticationActivity.this, ProgressActivity.class));
            }

        },  new WSCallback.WSFailCallback() {
            @Override
            public void onFailure(app.belrania.ro.models.Error error) {
                progressDialog.dismiss();

                DialogHelper.createAndShowDialog(error.getErrorMessage(), "Error", AuthenticationActivity.this, null);
            }

        });

    }

    /**
     * Reads the same etEmail field used for the user name. Only an exact empty string is rejected
     * here, so a value of spaces still sends a request.
     */
    public void forgotTapped(View view) {
        String email = ((EditText) findViewById(R.id.etEmail)).getText().toString();
        if(email.equals("")) {
            DialogHelper.createAndShowDialog(getString(R.string.please_fill_email), getString(R.string.error), AuthenticationActivity.this, null);
        } else {
            // Only the user name is set on this User; the password stays unset for the reset
            // request.
            User user = new User();
            user.setUserName(email);

            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            WebService.getInstance().forgotPassword(user, new WSCallback.WSSuccessCallback() {
                @Override
                public void onResponse() {
                    // The dialog is dismissed before the confirmation or error dialog is shown, so
                    // the two never overlap.
                    progressDialog.dismiss();

                    DialogHelper.createAndShowDialog("New password has been sent to the provided e-mail address!", "Forgot password", AuthenticationActivity.this, null);
                }

            }, new WSCallback.WSFailCallback() {
                @Override
                public void onFailure(app.belrania.ro.models.Error error) {
                    progressDialog.dismiss();

                    DialogHelper.createAndShowDialog(error.getErrorMessage(), "Error", AuthenticationActivity.this, null);
                }
            });
        }

    }

    /**
     * Continues without signing in and without setting any authorization header.
     */
    public void skipTapped(View view) {
        startActivity(new Intent(this, ProgressActivity.class));
    }

}
