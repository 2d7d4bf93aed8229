/*
 * Stores one page entry in Realm as a pageId primary key plus Integer key and value fields.
 * toPageObject copies all three into a PageObject, and RCompanyProfile uses it for each of its
 * pages.
 */
package app.belrania.ro.models.realm;

import app.belrania.ro.models.PageObject;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RPageObject extends RealmObject {
    public Integer getPageId() {
        return pageId;
    }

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

    /**
     * The fields are declared after the accessors, but Realm persists all three, and pageId is
     * unique per stored page.
     */
    @PrimaryKey
    private Integer pageId;
    private Integer key;
    private Integer value;

    public RPageObject() {
    }

    public PageObject toPageObject(){
        PageObject pageObject = new PageObject();
        pageObject.setPageId(this.getPageId());
        pageObject.setKey(this.getKey());
        pageObject.setValue(this.getValue());
        return pageObject;
    }
}
