/*
 * Stand-in for the Appodeal consent SDK's PrivacyOptionsRequirementStatus: whether a privacy
 * options form must be offered. Only the value the code names is declared.
 */
package com.appodeal.consent;

public enum PrivacyOptionsRequirementStatus {
    Required
}
