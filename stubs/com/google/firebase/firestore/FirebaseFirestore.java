// Stand-in for Firebase Firestore's com.google.firebase.firestore.FirebaseFirestore (the Firebase SDK is not served here).
// A process-wide in-memory document store: documents live under slash-separated paths
// ("users/5", "users/5/trips/abc"), and snapshot listeners are told on the writing thread, at
// registration and after every write to what they listen to. It starts with the documents of a
// data file (stubs/firestore-data.json).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;


import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Documents by path, each a map of stored values (see ObjectMapper.toStored). */
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
    private boolean started = false;

    private FirebaseFirestore() {
    }

    /** The process-wide store; it starts with the data file's documents (see loadDataFile). */
    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.loadDataFile(Paths.get("stubs/firestore-data.json"));
        }
        return instance;
    }

    /**
     * Seeds the documents of a JSON file: {"collection/docId": {fields}, ...}. A field value
     * {"$date": "ISO instant"} is a date and {"$geopoint": [lat, lon]} a GeoPoint. A missing file
     * leaves the store empty. Seeding is not the app's use, so settings can still be given.
     */
    @SuppressWarnings("unchecked")
    private void loadDataFile(Path file) {
        if (!Files.isRegularFile(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                seed(e.getKey(), (Map<String, Object>) fromJson(e.getValue()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        started = false;
    }

    private static Object fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isString()) return p.getAsString();
            return p.getAsDouble();
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : json.getAsJsonArray()) list.add(fromJson(item));
            return list;
        }
        if (json.getAsJsonObject().has("$date")) {
            return Date.from(Instant.parse(json.getAsJsonObject().get("$date").getAsString()));
        }
        if (json.getAsJsonObject().has("$geopoint")) {
            List<?> latLon = (List<?>) fromJson(json.getAsJsonObject().get("$geopoint"));
            return new GeoPoint(((Number) latLon.get(0)).doubleValue(), ((Number) latLon.get(1)).doubleValue());
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) map.put(e.getKey(), fromJson(e.getValue()));
        return map;
    }

    /**
     * Settings can be given only before the store is first used; giving other settings later throws.
     */
    public synchronized void setFirestoreSettings(@NonNull FirebaseFirestoreSettings newSettings) {
        if (started && !newSettings.equals(settings)) {
            throw new IllegalStateException("FirebaseFirestore has already been started and its settings can no longer "
                    + "be changed. You can only call setFirestoreSettings() before calling any other methods on a "
                    + "FirebaseFirestore object.");
        }
        settings = newSettings;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        markStarted();
        return new CollectionReference(this, collectionPath);
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        markStarted();
        return new DocumentReference(this, documentPath);
    }

    /**
     * Stand-in hook: puts a document into the store as a data file or test gives it (values as
     * set() takes them), telling the listeners as a write does.
     */
    public void seed(@NonNull String documentPath, @NonNull Map<String, Object> data) {
        document(documentPath).set(data);
    }

    // ---- store access used by the references ----

    synchronized void markStarted() {
        started = true;
    }

    synchronized Map<String, Object> read(String documentPath) {
        return documents.get(documentPath);
    }

    /** Documents directly inside a collection, by path in id order. */
    synchronized List<Map.Entry<String, Map<String, Object>>> readCollection(String collectionPath) {
        List<Map.Entry<String, Map<String, Object>>> out = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
            String key = e.getKey();
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0) {
                out.add(new java.util.AbstractMap.SimpleImmutableEntry<>(key, e.getValue()));
            }
        }
        return out;
    }

    /** Stores (or with null removes) a document and tells the listeners concerned. */
    void write(String documentPath, Map<String, Object> data) {
        synchronized (this) {
            if (data == null) {
                documents.remove(documentPath);
            } else {
                documents.put(documentPath, data);
            }
        }
        notifyListeners(documentPath);
    }

    ListenerRegistration addRegistration(Registration registration) {
        synchronized (this) {
            registrations.add(registration);
        }
        registration.deliver();
        return registration;
    }

    synchronized void removeRegistration(Registration registration) {
        registrations.remove(registration);
    }

    private void notifyListeners(String documentPath) {
        List<Registration> toTell = new ArrayList<>();
        synchronized (this) {
            String parent = documentPath.substring(0, documentPath.lastIndexOf('/'));
            for (Registration r : registrations) {
                if (r.listensTo(parent)) toTell.add(r);
            }
        }
        for (Registration r : toTell) {
            if (r.isActive()) r.deliver();
        }
    }

    /** A snapshot listener on one collection's query. */
    abstract static class Registration implements ListenerRegistration {
        private final FirebaseFirestore firestore;
        private volatile boolean active = true;

        Registration(FirebaseFirestore firestore) {
            this.firestore = firestore;
        }

        abstract boolean listensTo(String collectionPath);

        abstract void deliver();

        boolean isActive() {
            return active;
        }

        @Override
        public void remove() {
            active = false;
            firestore.removeRegistration(this);
        }
    }
}
