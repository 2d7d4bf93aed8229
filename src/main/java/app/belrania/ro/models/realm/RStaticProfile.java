/*
 * Stores a static profile in Realm that groups company profiles in a linked list. It also holds an
 * update date, an order, and Integer values for the main slide and a static id. Unlike the other
 * classes in this package it has no conversion method, so callers work with its fields directly.
 */
package app.belrania.ro.models.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class RStaticProfile extends RealmObject {
    private Date lastUpdate;
    private Integer order;
    /**
     * The primary key is the title rather than staticId. Two profiles with the same title are
     * therefore one stored object, while staticId needs no uniqueness.
     */
    @PrimaryKey
    private String title;
    /**
     * Links to full RCompanyProfile objects, whereas mainSlide below is only an Integer and not a
     * linked RMainSlide.
     */
    private RealmList<RCompanyProfile> companyProfiles;
    private Integer mainSlide;
    private Integer staticId;

    /**
     * Initialised empty so that getCompanyProfiles on a new object returns a list that is ready to
     * add to.
     */
    public RStaticProfile() {
        companyProfiles = new RealmList<>();
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RealmList<RCompanyProfile> getCompanyProfiles() {
        return companyProfiles;
    }

    public void setCompanyProfiles(RealmList<RCompanyProfile> companyProfiles) {
        this.companyProfiles = companyProfiles;
    }

    public Integer getMainSlide() {
        return mainSlide;
    }

    public void setMainSlide(Integer mainSlide) {
        this.mainSlide = mainSlide;
    }

    public Integer getStaticId() {
        return staticId;
    }

    public void setStaticId(Integer staticId) {
        this.staticId = staticId;
    }

}
