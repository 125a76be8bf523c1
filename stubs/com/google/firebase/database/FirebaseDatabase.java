/*
 * Stand-in for the Firebase Realtime Database client, which is not served. It keeps one in-memory
 * JSON tree per process: under Robolectric each Application is a new process, so every test and
 * every start begins afresh. The tree starts from the JSON file that the system property
 * "lycee.database" names, else empty. Writes really change it; value listeners fire once when
 * added and again after each write that changes what they see. Every callback is posted to the
 * main Looper, never run inline.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** System property naming the JSON file that the tree starts from. */
    public static final String FILE_PROPERTY = "lycee.database";

    private static FirebaseDatabase instance;

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase(Application application) {
        this.application = application;
        root = load(System.getProperty(FILE_PROPERTY));
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Writes a value (null deletes) and tells each listener whose view of the tree changed. */
    void write(List<String> path, Object value) {
        Map<Registration, Object> before = new LinkedHashMap<>();
        for (Registration registration : registrations) {
            before.put(registration, registration.query.evaluate(read(registration.query.path)));
        }
        root = put(root, path, 0, Values.toTree(value));
        for (Map.Entry<Registration, Object> entry : before.entrySet()) {
            Query query = entry.getKey().query;
            if (!Objects.equals(entry.getValue(), query.evaluate(read(query.path)))) {
                deliver(entry.getKey(), false);
            }
        }
    }

    void listen(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener);
        if (!once) {
            registrations.add(registration);
        }
        deliver(registration, once);
    }

    void unlisten(Query query, ValueEventListener listener) {
        Iterator<Registration> iterator = registrations.iterator();
        while (iterator.hasNext()) {
            Registration registration = iterator.next();
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                iterator.remove();
            }
        }
    }

    private void deliver(final Registration registration, final boolean once) {
        post(new Runnable() {
            @Override
            public void run() {
                // A listener removed before its turn on the Looper hears nothing more.
                if (once || registrations.contains(registration)) {
                    registration.listener.onDataChange(registration.query.snapshot(read(registration.query.path)));
                }
            }
        });
    }

    /** Copies the maps along the path, so that snapshots already handed out never change. */
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object load(String file) {
        if (file == null) {
            return null;
        }
        try {
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return Values.toTree(fromJson(new JSONObject(json)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load the database from " + file, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (!(json instanceof JSONObject)) {
            return json;
        }
        JSONObject object = (JSONObject) json;
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
