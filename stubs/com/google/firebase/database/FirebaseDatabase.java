/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry here
 * serves: only the members that the app calls, written from those calls. Its database is a JSON
 * tree in the local file that the system property "firebase.database.file" names.
 */
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {
    private static final String FILE_PROPERTY = "firebase.database.file";

    private final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    /**
     * Throws until a database file is set up, as the real one does before its app is initialised.
     */
    public static FirebaseDatabase getInstance() {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null) {
            throw new IllegalStateException("No database is set up: set the system property " + FILE_PROPERTY);
        }
        return new FirebaseDatabase(new File(path));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(file, path);
    }
}
