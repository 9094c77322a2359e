/*
 * Holds fixed configuration for each data center. The outer map is keyed by DataCenter label, and
 * each inner map goes from the key constants below to a string value, so callers read
 * ENVIRONMENT_CONFIG.get(label).get(key). DataCenter turns a stored label or a link host into a
 * data center, and it falls back to US whenever the input does not match EU. Both map levels are
 * built once in the static initializer and are wrapped so they cannot change afterwards.
 */
package com.renvevex.lime.hlsdk.misc;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Environment {

    /**
     * These are the keys into each inner map of ENVIRONMENT_CONFIG, and the map for each data
     * center holds all six.
     */
    public static final String OPEN_TOK_API_KEY = "opentok_api_key";
    public static final String APP_LINK_HOST = "app_link_host";
    public static final String BALLYHOO_HOST = "ballyhoo_host";
    public static final String BALLYHOO_DOCKER_HOST = "ballyhoo_docker_host";
    public static final String FERMATA_HOST = "fermata_host";
    public static final String MATOMO_SITE_ID_KEY = "matomo_site_id_key";


    public enum DataCenter {

        /**
         * The label is the outer key of ENVIRONMENT_CONFIG and the text that both lookups below
         * match against.
         */
        US("proda"),
        EU("eu1");

        public final String label;

        DataCenter(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Builds a new array on each call, so a caller that changes it affects no one else.
         */
        public static DataCenter[] getAll() {
            return new DataCenter[]{US, EU};
        }


        /**
         * Only the EU label is tested, ignoring case. For example, "EU1" gives EU, while null, ""
         * and "proda" all give US.
         */
        public static DataCenter getDataCenterFromLabel(@Nullable String dataCenterStr) {
            DataCenter dataCenter = US;

            if (dataCenterStr != null) {
                if (dataCenterStr.equalsIgnoreCase(EU.getLabel())) {
                    dataCenter = EU;
                }
            }

            return dataCenter;
        }

        public static DataCenter getDataCenterFromExternalLink(String externalLink) {
            //getting the dataCenter
            Uri uri = Uri.parse(externalLink);
            DataCenter dataCenter = US;

            if (uri.getHost() != null) {
                if (uri.getHost().contains(EU.getLabel())) {
                    dataCenter = EU;
                }
            }
            return dataCenter;
        }

    }

    public static final DataCenter DEFAULT_DATACENTER = DataCenter.US;

    /**
     * An outer key that is not a DataCenter label returns null from get.
     */
    public static final Map<String, Map<String, String>> ENVIRONMENT_CONFIG;

    static {

        // Double-brace initialisation creates anonymous HashMap subclasses. Each inner map is
        // wrapped unmodifiable here, and the outer map is wrapped once it is filled.
        final Map<String, Map<String, String>> mapOfMap = new HashMap<String, Map<String, String>>() {{

            put(DataCenter.US.getLabel(), Collections.unmodifiableMap(new HashMap<String, String>() {{
                put(OPEN_TOK_API_KEY, "YOUR_OPENTOK_API_KEY");
                put(APP_LINK_HOST, "customer.eu1.example");
                put(BALLYHOO_HOST, "ballyhoo.eu1.example");
                put(BALLYHOO_DOCKER_HOST, "containers-us.example");
                put(FERMATA_HOST, "https://api.eu1.example");
                put(MATOMO_SITE_ID_KEY, "5");
            }}));
            put(DataCenter.EU.getLabel(), Collections.unmodifiableMap(new HashMap<String, String>() {{
                put(OPEN_TOK_API_KEY, "YOUR_OPENTOK_API_KEY");
                put(APP_LINK_HOST, "");
                put(BALLYHOO_HOST, "ballyhoo.eu1.example");
                put(BALLYHOO_DOCKER_HOST, "containers-us.example");
                put(FERMATA_HOST, "https://api.eu1.example");
                put(MATOMO_SITE_ID_KEY, "6");
            }}));

        }};

        ENVIRONMENT_CONFIG = Collections.unmodifiableMap(mapOfMap);

    }

}
