/*
 * Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): an unchanging copy of a node.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Maps the node onto the public fields of the class, or returns a string, number or boolean. */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(Values.fromTree(value, valueType));
    }

    /** The node as Map, String, Long, Double or Boolean; null when there is none. */
    public Object getValue() {
        return Values.fromTree(value, Object.class);
    }

    public boolean hasChildren() {
        return value instanceof Map;
    }

    /** The children in the node's order: key order, or the order of the query that read it. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }
}
