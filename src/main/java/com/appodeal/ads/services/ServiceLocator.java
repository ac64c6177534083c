/*
 * Holds a single lazily built delegate whose factory, createService, builds a new Initializer.
 */
package com.appodeal.ads.services;

import app.glass.k44;
import app.glass.t44;

public abstract class ServiceLocator {
    public static final k44 lazyService$delegate = t44.a(ServiceLocator::createService);

    public static final Initializer createService() {
        return new Initializer();
    }
}
