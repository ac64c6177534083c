/*
 * Stand-in for the Appodeal consent SDK's ConsentManagerError: the error a consent request fails
 * with; InternalError is one the SDK raises itself.
 */
package com.appodeal.consent;

public class ConsentManagerError extends Exception {
    public ConsentManagerError(String message) {
        super(message);
    }

    public static final class InternalError extends ConsentManagerError {
        public InternalError(String message) {
            super(message);
        }
    }
}
