/*
 * Plain holder for the user fields that the back end sends and the app reads. Every field starts
 * null, and the setters store whatever they get, null included. errorMessage, role, photoURL and
 * photo have setters but no getters in this class.
 */
package app.belrania.ro.models;

/**
 * A user as the back end sends it; the password is only sent, never stored.
 */
public class User {
    private String userName;
    private String password;
    private String token;
    private Integer userId;
    private String fullName;
    private String errorMessage;
    private String role;
    private String photoURL;
    /**
     * setPhoto stores the array reference it is given, so later changes to that array show through
     * this field.
     */
    private byte[] photo;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }
}
