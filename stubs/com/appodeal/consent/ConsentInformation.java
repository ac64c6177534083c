/*
 * Stand-in for the Appodeal consent SDK's ConsentInformation, what a consent load ends with. No
 * member of it is called.
 */
package com.appodeal.consent;

public interface ConsentInformation {
}
