/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry here
 * serves: only the members that the app calls, written from those calls. Its database is a JSON
 * tree in the local file that the system property "firebase.database.file" names.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A path in the tree. Each read loads the file afresh and answers on the main thread.
 */
public class DatabaseReference {
    private final File file;
    private final String path;

    DatabaseReference(File file, String path) {
        this.file = file;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        final JsonElement root;
        try {
            root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JsonParseException e) {
            final DatabaseError error = new DatabaseError("Cannot read " + file + ": " + e);
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(error);
                }
            });
            return;
        }

        DataSnapshot snapshot = new DataSnapshot(null, root);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) snapshot = snapshot.child(key);
        }
        final DataSnapshot found = snapshot;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(found);
            }
        });
    }
}
