/*
 * Builds the app's service base URLs from a scheme, a domain and an environment read from
 * AppSettings, and keeps them in public fields on one shared instance. refreshUrls derives every
 * URL, and the constructor, setEnvironment and switchHost each end by calling it. Assigning the
 * scheme or domain fields directly leaves the URLs stale until refreshUrls runs again.
 */
package app.endpoint;

import settings.AppSettings;

public class UrlConfig {

    /**
     * Built during class initialization, so AppSettings must already answer getEnvironment the
     * first time this class is touched.
     */
    public static UrlConfig INSTANCE = new UrlConfig();
    public String baseDomain = "game-host.example";
    public String altDomain = "click-host.example";
    public String scheme = "https";
    public String domain = "main-host.example";

    public String apiUrl;
    public String webUrl;
    public String imageUrl;
    public String clickUrl;
    public String userUrl;
    public String gameUrl;

    public UrlConfig() {
        refreshUrls();
    }

    public static UrlConfig getInstance() {
        return INSTANCE;
    }

    /** 判断当前是否A环境. */
    public boolean isTypeA() {
        String type = AppSettings.getInstance().getEnvironment();
        return Environment.a.name().equalsIgnoreCase(type);
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public String getGameUrl() {
        return gameUrl == null ? "" : gameUrl;
    }

    public boolean isDomainMatched() {
        String lastDomain = AppSettings.getInstance().getDomain();
        return lastDomain.equalsIgnoreCase(domain);
    }

    /** 判断当前是否C环境. */
    public boolean isTypeC() {
        String type = AppSettings.getInstance().getEnvironment();
        return Environment.c.name().equalsIgnoreCase(type);
    }


    public final void refreshUrls() {
        String api = "yxh17", user = "u", clk = "click", game = "game";
        String env = AppSettings.getInstance().getEnvironment();
        if (Environment.a.name().equalsIgnoreCase(env)) {
            api = "aaapi";
            user = "aau";
            game = "aagame";
            clk = "aaclick";
        } else if (Environment.c.name().equalsIgnoreCase(env)) {
            api = "ccapi";
            user = "ccu";
            game = "ccgame";
            clk = "ccclick";
        }
        this.apiUrl = scheme + "://" + api + "." + domain + "/";
        this.userUrl = scheme + "://" + user + "." + domain + "/";
        this.gameUrl = scheme + "://" + game + "." + baseDomain + "/";
        this.webUrl = scheme + "://yxh17." + domain + "/";
        this.imageUrl = scheme + "://image." + domain + "/";
        // Click URLs ignore the scheme field and always use https with altDomain.
        this.clickUrl = "https://" + clk + "." + altDomain + "/";
    }

    public void setEnvironment(Environment env) {
        // A null environment is stored as an empty string, which matches neither a nor c, so
        // refreshUrls falls back to the default prefixes.
        AppSettings.getInstance().setEnvironment(env == null ? "" : env.name());
        refreshUrls();
    }

    public void switchHost() {
        // If the stored domain already equals the current one, the host resets to https on
        // main-host.example; otherwise it takes the stored domain over plain http, and a second
        // call then finds them equal and resets.
        if (isDomainMatched()) {
            this.scheme = "https";
            this.domain = "main-host.example";
        } else {
            this.scheme = "http";
            this.domain = AppSettings.getInstance().getDomain();
        }
        refreshUrls();
    }


    public enum Environment {
        a, c
    }
}
