/*
 * Stand-in for the Appodeal SDK's ConsentWriter, which refreshes its copy of the IAB consent
 * values when they change in SharedPreferences. Here each write copies the one IAB key from the
 * preferences into an in-memory map; prepare does nothing more.
 */
package com.appodeal.ads.regulator.shared;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConsentWriter {
    public final Map<String, Object> values = new ConcurrentHashMap<>();

    public void prepare(SharedPreferences preferences) {
    }

    private void copy(SharedPreferences preferences, String key) {
        Object value = preferences.getAll().get(key);
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void writeGdprApplies(SharedPreferences preferences) {
        copy(preferences, "IABTCF_gdprApplies");
    }

    public void writeTcString(SharedPreferences preferences) {
        copy(preferences, "IABTCF_TCString");
    }

    public void writePurposeConsents(SharedPreferences preferences) {
        copy(preferences, "IABTCF_PurposeConsents");
    }

    public void writeSpecialFeaturesOptIns(SharedPreferences preferences) {
        copy(preferences, "IABTCF_SpecialFeaturesOptIns");
    }

    public void writeApdPrivacyConsent(SharedPreferences preferences) {
        copy(preferences, "IABTCF_ApdPrivacyConsent");
    }

    public void writeUsPrivacyString(SharedPreferences preferences) {
        copy(preferences, "IABUSPrivacy_String");
    }

    public void writeConsentString(SharedPreferences preferences) {
        copy(preferences, "IABConsent_ConsentString");
    }
}
