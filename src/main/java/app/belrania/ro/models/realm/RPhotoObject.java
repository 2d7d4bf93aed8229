/*
 * Stores a photo's id and URL string in Realm and copies both into a PhotoObject through
 * toPhotoObject, which RMainSlide uses to convert its logo.
 */
package app.belrania.ro.models.realm;

import app.belrania.ro.models.PhotoObject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RPhotoObject extends RealmObject {
    /**
     * photoId is the primary key, so Realm keeps one stored photo per id.
     */
    @PrimaryKey
    private Integer photoId;
    private String photoURL;

    public RPhotoObject() {
    }

    public Integer getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Integer photoId) {
        this.photoId = photoId;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public PhotoObject toPhotoObject(){
        PhotoObject photoObject = new PhotoObject();
        photoObject.setPhotoId(this.getPhotoId());
        photoObject.setPhotoURL(this.getPhotoURL());
        return photoObject;
    }
}
