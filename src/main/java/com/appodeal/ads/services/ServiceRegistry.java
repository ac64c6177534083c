/*
 * Exposes Repository access through three lazy delegates built by t44.a. Both getPrimaryService
 * and getSecondaryService read serviceLazy, so they return whatever that one delegate holds rather
 * than building their own Repository. newService is the only code here that constructs a
 * Repository.
 */
package com.appodeal.ads.services;

import app.glass.k44;
import app.glass.t44;

public abstract class ServiceRegistry {
    public static final k44 primaryServiceLazy = t44.a(ServiceRegistry::getPrimaryService);
    public static final k44 secondaryServiceLazy = t44.a(ServiceRegistry::getSecondaryService);
    public static final k44 serviceLazy = t44.a(ServiceRegistry::newService);

    public static final Repository getPrimaryService() {
        return (Repository) serviceLazy.getValue();
    }

    public static final Repository getSecondaryService() {
        // Same body as getPrimaryService; the primary and secondary delegates differ only in name.
        return (Repository) serviceLazy.getValue();
    }

    public static final Repository newService() {
        return new Repository();
    }
}
