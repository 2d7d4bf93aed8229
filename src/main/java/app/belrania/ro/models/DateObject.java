/*
 * Pairs an object id with the date of its last PDF update; both fields start out null.
 */
package app.belrania.ro.models;

import java.util.Date;

public class DateObject {

    private Date lastPdfUpdate;
    private Integer objectId;

    public Date getLastPdfUpdate() {
        return lastPdfUpdate;
    }

    public void setLastPdfUpdate(Date lastPdfUpdate) {
        this.lastPdfUpdate = lastPdfUpdate;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }
}
