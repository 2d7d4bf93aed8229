/*
 * Persists a user record in Realm: login name, token, id, full name, role, an error message, and
 * the photo both as a URL and as raw bytes. toUser copies each of these eight fields into a plain
 * User, with no conversion or validation.
 */
package app.belrania.ro.models.realm;

import app.belrania.ro.models.User;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RUser extends RealmObject {
    private String userName;
    private String token;

    /**
     * userId is the primary key, so a second record with the same id targets the same stored row,
     * while userName and token need not be unique.
     */
    @PrimaryKey
    private Integer userId;
    private String fullName;
    /**
     * Persisted like any other field, so the message stays with the record until it is
     * overwritten.
     */
    private String errorMessage;
    private String role;
    private String photoURL;
    /**
     * Raw image bytes kept alongside photoURL, and null until setPhoto is given an array.
     */
    private byte[] photo;

    public RUser() {
    }

    /**
     * Copies the fields one by one. getPhoto returns the stored array field itself, and that
     * reference is what setPhoto receives.
     */
    public User toUser(){
        User user = new User();
        user.setUserName(this.getUserName());
        user.setToken(this.getToken());
        user.setUserId(this.getUserId());
        user.setFullName(this.getFullName());
        user.setErrorMessage(this.getErrorMessage());
        user.setRole(this.getRole());
        user.setPhotoURL(this.getPhotoURL());
        user.setPhoto(this.getPhoto());
        return user;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }
}
