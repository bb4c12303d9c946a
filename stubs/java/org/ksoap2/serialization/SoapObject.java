// Stand-in for ksoap2-android, written for this project (the real library is in no Maven
// registry). Only what src/main/java uses.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** An element with a namespace, a name and ordered named properties (String, SoapObject or null). */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /** The first property of that name as a string (null if it was nil); throws if there is none. */
    public String getPropertyAsString(String name) {
        int i = propertyNames.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name + " (in " + this + ")");
        }
        Object value = propertyValues.get(i);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
