/*
 * Stand-in for Capacitor's PluginMethod annotation: marks a plugin method the web layer may call.
 * The app has no web bridge, so nothing reads it at run time.
 */
package com.getcapacitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PluginMethod {
}
