/*
 * Reads Config from the shipped properties. The prod environment resolves ${...} references over
 * several hops. With env set to test, getEnvProperty prefers a key's .test variant and falls back
 * to the plain key. The second test edits Config's private static Properties, so its finally
 * resets env to prod, the value the first test relies on.
 */
package com.calsafen.app.config;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;


import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Config.init on the shipped assets/config.properties. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private Config config;

    @Before
    public void setUp() {
        config = Config.getInstance();
        config.init(RuntimeEnvironment.getApplication());
    }

    private static Properties properties() throws Exception {
        // Reflection reaches the same static object that Config reads, so edits here take effect
        // without another init.
        Field field = Config.class.getDeclaredField("properties");
        field.setAccessible(true);
        return (Properties) field.get(null);
    }

    @Test
    public void prodEnvPicksApiBaseUrlAndResolvesNestedReferences() {
        String base = config.getEnvProperty("base.url");
        // The API base is base.url with /v3/ appended, trailing slash included; a base of X gives
        // X/v3/.
        assertEquals(base + "/v3/", Config.getApiBaseUrl());
        // h5.home.url -> ${frontend.home.url} -> ${frontend.base.url}/home -> ${base.url}/h5
        assertEquals(base + "/h5/home", config.getEnvProperty("h5.home.url"));
        assertEquals(base + "/v3/business/front/orderOperate/cancel", config.getOrderCancelUrl());
    }

    @Test
    public void testEnvReadsDotTestKeyFirstAndFallsBackToPlainKey() throws Exception {
        Properties properties = properties();
        properties.setProperty("env", "test");
        properties.setProperty("base.url.test", "http://test.host");
        try {
            assertEquals("http://test.host", config.getEnvProperty("base.url"));
            // No cname.test was set, so the plain cname value is expected.
            assertEquals(properties.getProperty("cname"), config.getEnvProperty("cname"));
        } finally {
            properties.setProperty("env", "prod");
        }
    }
}
