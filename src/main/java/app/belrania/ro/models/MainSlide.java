/*
 * Model for a main slide: id, highlighted and public flags, slide string, title, order and logo.
 * getPublic/setPublic and getIsPublic/setIsPublic both read and write the same isPublic field. The
 * title also names the slide's PDF files and is stored as the selected slide. Slides sort by
 * ascending id.
 */
package app.belrania.ro.models;

public class MainSlide implements Comparable<MainSlide> {
    private Integer mainSlideId;
    private Boolean isHighlighted;
    private Boolean isPublic;
    private String slide;
    private String title;
    private Integer order;
    private PhotoObject logo;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Boolean getPublic() {
        return isPublic;
    }

    public void setPublic(Boolean aPublic) {
        isPublic = aPublic;
    }

    public Boolean getHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(Boolean highlighted) {
        isHighlighted = highlighted;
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

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public PhotoObject getLogo() { return logo; }

    public void setLogo(PhotoObject logo) { this.logo = logo; }

    @Override
    public int compareTo(MainSlide mainSlide) {
        // Unboxes both ids, so a null id on either side throws NullPointerException. The
        // difference gives the order: ids 3 and 7 give -4, so 3 sorts first.
        int otherId=mainSlide.getMainSlideId();
        return this.mainSlideId-otherId;
    }
}
