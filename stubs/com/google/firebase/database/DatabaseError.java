/*
 * Stand-in for Firebase's DatabaseError (see FirebaseDatabase). The in-memory tree never fails a
 * read or a write, so the stand-in never makes one.
 */
package com.google.firebase.database;

public class DatabaseError {
}
