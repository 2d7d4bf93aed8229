/*
 * Holds an error message. errorFromResponse parses the response's error body as JSON into an
 * Error. It returns "Unknown error" when reading the body throws IOException, and null on any
 * other failure, such as a missing body or invalid JSON.
 */
package app.belrania.ro.models;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Response;

public class Error {
    private String errorMessage;

    public Error(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public static Error errorFromResponse(Response response) {
        Error error;
        try {
            String responseJson = response.errorBody().string();
            error = new Gson().fromJson(responseJson, Error.class);
        } catch (IOException e) {
            error = new Error("Unknown error");
        } catch (Throwable e) {
            error = null;
        }
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
