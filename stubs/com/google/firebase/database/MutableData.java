/*
 * Stand-in for Firebase's MutableData (see FirebaseDatabase): the data a transaction changes.
 */
package com.google.firebase.database;

public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(Values.fromTree(value, valueType));
    }

    public void setValue(Object value) {
        this.value = Values.toTree(value);
    }
}
