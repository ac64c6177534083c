/*
 * Stand-in for the Appodeal consent SDK's PrivacyOptionsRequirementStatus: whether a privacy
 * options form must be offered. Only the values the code names are declared.
 */
package com.appodeal.consent;

public enum PrivacyOptionsRequirementStatus {
    NotRequired,
    Required
}
