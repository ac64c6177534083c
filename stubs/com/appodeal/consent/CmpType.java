/*
 * Stand-in for the Appodeal consent SDK's CmpType: which consent platform serves the form.
 */
package com.appodeal.consent;

public enum CmpType {
    Ump,
    None
}
