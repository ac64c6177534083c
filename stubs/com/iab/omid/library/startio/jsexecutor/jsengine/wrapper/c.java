/*
 * Stand-in for the Start.io OMID library's script-engine features (wrapper.c): no JavaScript
 * sandbox exists on this host, so no feature is supported and a() cannot create an engine.
 */
package com.iab.omid.library.startio.jsexecutor.jsengine.wrapper;

public class c {
    public boolean a(String feature) {
        return false;
    }

    public a a() {
        throw new IllegalStateException("No JavaScript sandbox on this host");
    }
}
