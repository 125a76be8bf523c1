/*
 * Model of a user holding points, an id and two string-to-Boolean maps of vouchers and deals, with
 * a no-argument constructor for the mapper.
 */
package com.ellanor.home.lycee_v2.Models;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class User {

    public int points;
    public String uid;
    /**
     * Both maps start empty rather than null.
     */
    public Map<String, Boolean> vouchers = new HashMap<>();
    public Map<String, Boolean> deals = new HashMap<>();

    public User() {

    }

    /**
     * A user created from an id alone starts with 0 points.
     */
    public User(String uid) {
        this.uid = uid;
        this.points = 0;
    }

    public User(String uid, int points) {
        this.uid = uid;
        this.points = points;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        return result;
    }

    public int getPoints() {
        return points;
    }
}
