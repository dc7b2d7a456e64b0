/*
 * Marks a field for GsonParser, which reads and writes only marked fields, under serializedName.
 */
package com.galnera.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedField {

	String serializedName();
}
