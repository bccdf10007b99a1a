/*
 * Stand-in for Firebase Performance Monitoring's @AddTrace (firebase-perf is not served here). The real
 * SDK's Gradle plugin wraps annotated methods in a trace; without that plugin the annotation is only a marker.
 */
package com.google.firebase.perf.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface AddTrace {
    String name();
}
