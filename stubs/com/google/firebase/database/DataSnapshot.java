/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry here
 * serves: only the members that the app calls, written from those calls. Its database is a JSON
 * tree in the local file that the system property "firebase.database.file" names.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * One node of the tree; a missing node has a null value.
 */
public class DataSnapshot {
    private final String key;
    private final JsonElement node;

    DataSnapshot(String key, JsonElement node) {
        this.key = key;
        this.node = node == null || node.isJsonNull() ? null : node;
    }

    public DataSnapshot child(String name) {
        JsonElement childNode = node != null && node.isJsonObject() ? node.getAsJsonObject().get(name) : null;
        return new DataSnapshot(name, childNode);
    }

    /**
     * The node as plain values: text, numbers, booleans, maps and lists.
     */
    public Object getValue() {
        return node == null ? null : new Gson().fromJson(node, Object.class);
    }

    /**
     * The node mapped onto the indicator's type argument by field names.
     */
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        Type type = ((ParameterizedType) typeIndicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return node == null ? null : new Gson().<T>fromJson(node, type);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + node + " }";
    }
}
