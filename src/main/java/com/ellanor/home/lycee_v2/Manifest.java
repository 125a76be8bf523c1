/*
 * Holds the app's C2D_MESSAGE permission name as a constant, nested like Android's
 * Manifest.permission.
 */
package com.ellanor.home.lycee_v2;

/**
 * Wrapper class for Manifest permissions.
 */
@SuppressWarnings("ConstantName")
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ellanor.home.lycee_v2.permission.C2D_MESSAGE";
    }
}
