package app.belrania.ro.models;

/**
 * One page of a company profile: key is its position in the profile, value the 1-based page of the
 * main slide's PDF.
 */
public class PageObject {
    private Integer pageId;
    private Integer key;
    private Integer value;

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    public Integer getKey() {
        return key;
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
