/*
 * Stores one main slide in Realm, with its visibility and highlight flags, its order and a linked
 * logo photo. toMainSlide copies every field into a MainSlide and turns the logo into a
 * PhotoObject through RPhotoObject.toPhotoObject. RCompanyProfile.toCompanyProfile reaches this
 * class through that method.
 */
package app.belrania.ro.models.realm;

import app.belrania.ro.models.MainSlide;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RMainSlide extends RealmObject {
    /**
     * mainSlideId is the primary key, so Realm keeps one stored slide per id.
     */
    @PrimaryKey
    private Integer mainSlideId;
    /**
     * Boxed Boolean, so the flag may hold null as well as true or false.
     */
    private Boolean isPublic;
    private String slide;
    private String title;
    private RPhotoObject logo;
    private Integer order;
    private Boolean isHighlighted;

    /**
     * Accessor pair for isHighlighted, named without the "is" prefix, and toMainSlide reads the
     * flag through this getter.
     */
    public Boolean getHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(Boolean highlighted) {
        isHighlighted = highlighted;
    }

    public RMainSlide() {
    }

    /**
     * Copies the fields one by one. The logo must not be null, because toPhotoObject is called on
     * it directly.
     */
    public MainSlide toMainSlide(){
        MainSlide mainSlide = new MainSlide();
        mainSlide.setIsPublic(this.getIsPublic());
        mainSlide.setMainSlideId(this.getMainSlideId());
        mainSlide.setSlide(this.getSlide());
        mainSlide.setTitle(this.getTitle());
        mainSlide.setLogo(this.getLogo().toPhotoObject());
        mainSlide.setHighlighted(this.getHighlighted());
        mainSlide.setOrder(this.getOrder());
        return  mainSlide;
    }

    public Boolean getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(Boolean aPublic) {
        isPublic = aPublic;
    }

    public Integer getMainSlideId() {
        return mainSlideId;
    }

    public void setMainSlideId(Integer mainSlideId) {
        this.mainSlideId = mainSlideId;
    }

    public String getSlide() {
        return slide;
    }

    public void setSlide(String slide) {
        this.slide = slide;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RPhotoObject getLogo() {
        return logo;
    }

    public void setLogo(RPhotoObject logo) {
        this.logo = logo;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
