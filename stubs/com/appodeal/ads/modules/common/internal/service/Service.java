/*
 * Stand-in for the Appodeal SDK's Service, an analytics service module. No member of it is called.
 */
package com.appodeal.ads.modules.common.internal.service;

public interface Service {
}
