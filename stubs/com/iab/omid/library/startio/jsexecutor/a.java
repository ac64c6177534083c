/*
 * Stand-in for the Start.io OMID library's script-executor interface (jsexecutor.a): a() releases
 * it, a(script) runs a script, a(url, injectionId) injects a script from a URL.
 */
package com.iab.omid.library.startio.jsexecutor;

public interface a {
    void a();

    void a(String script);

    void a(String url, String injectionId);
}
