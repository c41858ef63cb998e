/*
 * Method annotation carrying one int, kept at runtime so it can be read by reflection.
 */
package com.pelmetra.widget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    /**
     * This element has no default, so each use must supply it.
     */
    int value();
}
