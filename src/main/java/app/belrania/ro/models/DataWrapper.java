/*
 * Wraps a list of any element type in a Serializable holder. Serializing it works only if the list
 * and its elements are serializable too.
 */
package app.belrania.ro.models;

import java.io.Serializable;
import java.util.List;

public class DataWrapper implements Serializable{

    private List<?> objects;

    public DataWrapper (List<?> objects) {
        this.objects = objects;
    }

    public List<?> getObjects () {
        return this.objects;
    }

}
