package app.belrania.ro.models;

/**
 * A yes/no answer from the back end, e.g. whether the selected slide has an update.
 */
public class BoolObject {
    private Boolean boolValue;

    public Boolean getBoolValue() {
        return boolValue;
    }

    public void setBoolValue(Boolean boolValue) {
        this.boolValue = boolValue;
    }
}
