/*
 * Reads and writes the app's settings in the private SharedPreferences file "settings". The file
 * is fetched anew on every call from the Context that OooOo_2.OooO00o() returns, and one shared
 * instance is reached through getInstance.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.OooOo_2;

import app.config.AppConstants;

/** The app's own settings, kept in the SharedPreferences named "settings". */
public final class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return OooOo_2.OooO00o().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getEnvironment() {
        // Returns an empty string when nothing is stored.
        return prefs().getString("environment", "");
    }

    public void setEnvironment(String environment) {
        // apply() writes to disk in the background, but later reads see the new value at once.
        prefs().edit().putString("environment", environment).apply();
    }

    /** 上次使用的域名, 未保存时为主域名. */
    public String getDomain() {
        return prefs().getString("domain", AppConstants.domain);
    }
}
