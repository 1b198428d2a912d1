/*
 * Declares a field-only annotation carrying one name string, retained at runtime so reflection can
 * read it from a field.
 */
package com.quadania.tw.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DatabaseName
{
    String value();
}
