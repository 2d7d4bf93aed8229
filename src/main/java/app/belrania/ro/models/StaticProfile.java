package app.belrania.ro.models;

import java.util.Date;
import java.util.List;

/**
 * A predefined set of company profiles for one main slide, listed in the side menu. mainSlide holds
 * the slide's id.
 */
public class StaticProfile {
    private Integer staticId;
    private String title;
    private Integer order;
    private Integer mainSlide;
    private List<CompanyProfile> companyProfileList;
    private Date lastUpdate;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setMainSlide(Integer mainSlide) {
        this.mainSlide = mainSlide;
    }

    public List<CompanyProfile> getCompanyProfileList() {
        return companyProfileList;
    }

    public void setCompanyProfileList(List<CompanyProfile> companyProfileList) {
        this.companyProfileList = companyProfileList;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
