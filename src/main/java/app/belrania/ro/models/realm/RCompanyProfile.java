/*
 * Persists a company profile in Realm together with its pages and main slide, and converts it into
 * the plain CompanyProfile model. Pages and the main slide are linked Realm objects, while user
 * and staticProfile are stored only as Integer values. toCompanyProfile walks the whole graph: it
 * calls toPageObject on each page and toMainSlide on the slide, which in turn converts the slide's
 * logo.
 */
package app.belrania.ro.models.realm;

import app.belrania.ro.models.CompanyProfile;
import app.belrania.ro.models.PageObject;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RCompanyProfile extends RealmObject {

    /**
     * cpId is the primary key, so Realm keeps one stored profile per id.
     */
    @PrimaryKey
    private Integer cpId;
    private String title;
    private Date lastModification;
    private Integer order;
    private Integer user;
    private RMainSlide mainSlide;
    private Integer staticProfile;

    /**
     * Ordered link list of pages, and toCompanyProfile keeps this order in the list it builds.
     */
    private RealmList<RPageObject> pages;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getCpId() {
        return cpId;
    }

    public void setCpId(Integer cpId) {
        this.cpId = cpId;
    }

    public Date getLastModification() {
        return lastModification;
    }

    public void setLastModification(Date lastModification) {
        this.lastModification = lastModification;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public RMainSlide getMainSlide() {
        return mainSlide;
    }

    public void setMainSlide(RMainSlide mainSlide) {
        this.mainSlide = mainSlide;
    }

    public Integer getStaticProfile() {
        return staticProfile;
    }

    public void setStaticProfile(Integer staticProfile) {
        this.staticProfile = staticProfile;
    }

    public Integer getUser() {
        return user;
    }

    public void setUser(Integer user) {
        this.user = user;
    }

    public RealmList<RPageObject> getPages() {
        return pages;
    }

    public void setPages(RealmList<RPageObject> pages) {
        this.pages = pages;
    }

    /**
     * Starts with an empty list so that pages can be added straight away. It also means
     * toCompanyProfile iterates zero pages, rather than failing on a null list, when setPages was
     * never called.
     */
    public RCompanyProfile() {
        pages = new RealmList<>();
    }

    public CompanyProfile toCompanyProfile (){
        CompanyProfile companyProfile = new CompanyProfile();
        companyProfile.setTitle(this.getTitle());
        companyProfile.setCpId(this.getCpId());
        companyProfile.setLastModification(this.getLastModification());
        companyProfile.setOrder(this.getOrder());
        companyProfile.setUser(this.getUser());
        // Builds a fresh list in which each stored page becomes a new PageObject, so two stored
        // pages give two entries in the same order.
        List<PageObject> pgsList = new ArrayList<>();
        for (RPageObject rPageObject:this.pages
             ) {
            pgsList.add(rPageObject.toPageObject());
        }
        companyProfile.setPageList(pgsList);
        // mainSlide and its logo must both be set before this is called, since each is
        // dereferenced without a null check.
        companyProfile.setMainSlide(this.getMainSlide().toMainSlide());
        companyProfile.setStaticProfile(this.getStaticProfile());
        return companyProfile;
    }
}
