/*
 * Stand-in for a class of a third-party utility library, kept under the obfuscated name that the
 * app calls; no served package holds that name. It hands out the running Application.
 */
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.app.Application;

public final class OooOo_2 {

    public static Application OooO00o() {
        return ActivityThread.currentApplication();
    }
}
