/*
 * Tests that UrlConfig builds every URL from the stored environment and host. Environment a puts
 * "aa" before each subdomain and c puts "cc" before it, while null returns to the defaults. A new
 * instance reads the stored environment back. switchHost picks up a domain saved under "domain" in
 * the "settings" preferences and then serves it over plain http.
 */
package app.endpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.endpoint.UrlConfig.Environment;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {

    @Test
    public void urlsFollowTheStoredEnvironment() {
        UrlConfig config = new UrlConfig();
        // Default environment: the API lives under the "yxh17" subdomain, and the other URLs use
        // their own subdomains.
        assertEquals("https://yxh17.main-host.example/", config.getApiUrl());
        assertEquals("https://u.main-host.example/", config.getUserUrl());
        assertEquals("https://game.game-host.example/", config.getGameUrl());
        assertEquals("https://click.click-host.example/", config.getClickUrl());
        assertFalse(config.isTypeA() || config.isTypeC());

        config.setEnvironment(Environment.a);
        assertTrue(config.isTypeA());
        // The prefix replaces "yxh17" with "api", giving "aaapi"; the other subdomains are only
        // prefixed, for example "u" becomes "aau".
        assertEquals("https://aaapi.main-host.example/", config.getApiUrl());
        assertEquals("https://aau.main-host.example/", config.getUserUrl());
        assertEquals("https://aagame.game-host.example/", config.getGameUrl());
        assertEquals("https://aaclick.click-host.example/", config.getClickUrl());

        config.setEnvironment(Environment.c);
        assertTrue(config.isTypeC());
        assertFalse(config.isTypeA());
        assertEquals("https://ccapi.main-host.example/", config.getApiUrl());
        // A restart reads the chosen environment back.
        assertEquals("https://ccu.main-host.example/", new UrlConfig().getUserUrl());

        // null clears the choice, so neither type flag is set and the default URLs come back.
        config.setEnvironment(null);
        assertFalse(config.isTypeA() || config.isTypeC());
        assertEquals("https://yxh17.main-host.example/", config.getApiUrl());
    }

    @Test
    public void switchHostUsesTheStoredDomainOverHttp() {
        UrlConfig config = new UrlConfig();
        // With no domain stored, switching leaves the API URL as the https default.
        config.switchHost();
        assertEquals("https://yxh17.main-host.example/", config.getApiUrl());

        // This is the same preferences file and key that AppSettings.getDomain reads; commit()
        // writes synchronously, so the next switchHost sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
            .edit().putString("domain", "backup-host.example").commit();
        config.switchHost();
        // The stored domain replaces the host and the scheme drops to http; the image URL follows
        // the same rule.
        assertEquals("http://yxh17.backup-host.example/", config.getApiUrl());
        assertEquals("http://image.backup-host.example/", config.getImageUrl());
    }
}
