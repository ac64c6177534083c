/*
 * Stand-in for the Start.io OMID library's attestation entry (attestation.e): there is no
 * attestation service here, so a message from the script is only logged.
 */
package com.iab.omid.library.startio.attestation;

import com.iab.omid.library.startio.utils.d;

import org.json.JSONObject;

public final class e {
    private e() {
    }

    public static void a(JSONObject data) {
        d.a("attestation not available: " + data);
    }
}
