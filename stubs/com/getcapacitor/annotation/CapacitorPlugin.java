/*
 * Stand-in for the Capacitor plugin annotation: marks a plugin class and carries the name the web
 * layer would use for it. The app has no web bridge, so nothing reads it at run time.
 */
package com.getcapacitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CapacitorPlugin {
    String name();
}
