/*
 * Plain data model for a company profile: its id, static flag, title, last modification date,
 * order, owner id, page list and main slide, exposed through getters and setters. pageList starts
 * as an empty list, but setPageList can replace it with null. userName is transient, so Java
 * serialization skips it, and default Gson settings do too.
 */
package app.belrania.ro.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompanyProfile {

    private Integer cpId;
    private Integer staticProfile;
    private String title;
    private Date lastModification;
    private Integer order;
    private Integer user;
    private List<PageObject> pageList = new ArrayList<>();
    private MainSlide mainSlide;
    private transient String userName;

    /**
     * Leaves every field null except pageList.
     */
    public CompanyProfile(){

    }

    /**
     * Sets only the title; every other field stays at its default.
     */
    public CompanyProfile (String title) {
        this.title = title;
    }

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

    public Integer getUser() {
        return user;
    }

    public void setUser(Integer user) {
        this.user = user;
    }

    public List<PageObject> getPageList() {
        return pageList;
    }

    public void setPageList(List<PageObject> pageList) {
        this.pageList = pageList;
    }

    public MainSlide getMainSlide() {
        return mainSlide;
    }

    public void setMainSlide(MainSlide mainSlide) {
        this.mainSlide = mainSlide;
    }

    public Integer getStaticProfile() {
        return staticProfile;
    }

    public void setStaticProfile(Integer staticProfile) {
        this.staticProfile = staticProfile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
