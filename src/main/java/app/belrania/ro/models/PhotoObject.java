package app.belrania.ro.models;

/**
 * An image on the back end, such as a main slide's logo.
 */
public class PhotoObject {
    private Integer photoId;
    private String photoURL;

    public void setPhotoId(Integer photoId) {
        this.photoId = photoId;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }
}
