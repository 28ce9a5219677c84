/*
 * Stand-in for the ksoap2 library, written from this app's callers: a named element with
 * properties in the order they were added. Requests are built with addProperty; replies are
 * parsed into SoapObjects whose values are SoapPrimitives, nested SoapObjects, or an empty
 * SoapObject named "anyType". toString() prints name{prop=value; ...}, which callers cut apart.
 * Attributes are not kept.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    String getNamespace() {
        return namespace;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo property = new PropertyInfo();
        property.name = name;
        property.value = value;
        properties.add(property);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** The first property with this name; a RuntimeException when there is none. */
    public Object getProperty(String name) {
        PropertyInfo property = find(name);
        if (property == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return property.value;
    }

    public boolean hasProperty(String name) {
        return find(name) != null;
    }

    public String getPropertyAsString(int index) {
        return String.valueOf(getProperty(index));
    }

    /** The text of a primitive property; "" when the property is an object (such as anyType). */
    public String getPrimitivePropertyAsString(String name) {
        Object value = getProperty(name);
        return value instanceof SoapObject ? "" : String.valueOf(value);
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo property = properties.get(index);
        info.name = property.name;
        info.value = property.value;
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo property : properties) {
            if (property.name != null && property.name.equals(name)) {
                return property;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(name)).append('{');
        for (PropertyInfo property : properties) {
            text.append(property.name).append('=').append(property.value).append("; ");
        }
        return text.append('}').toString();
    }
}
