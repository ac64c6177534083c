/*
 * Stand-in for Capacitor's ActivityCallback annotation: marks the plugin method that receives the
 * result of an activity started with startActivityForResult. The app has no web bridge, so
 * nothing reads it at run time.
 */
package com.getcapacitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActivityCallback {
}
