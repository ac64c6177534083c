/*
 * Stand-in for the Appodeal consent SDK's ConsentForm, which the form callbacks receive. No member
 * of it is called.
 */
package com.appodeal.consent;

public class ConsentForm {
}
