/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry here
 * serves: only the members that the app calls, written from those calls. Its database is a JSON
 * tree in the local file that the system property "firebase.database.file" names.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError error);
}
