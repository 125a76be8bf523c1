/*
 * Application class that extends MultiDexApplication, so the app starts with multidex support.
 */
package com.ellanor.home.lycee_v2;

import android.support.multidex.MultiDexApplication;

public class LyceeApplication extends MultiDexApplication {
}
