/*
 * Runtime-retained field annotation carrying a description and a not-null flag, so field docs can
 * be read by reflection.
 */
package com.garbelix.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents a bean field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FiledDocItem {
    String description();

    boolean isNotNull() default false;
}
