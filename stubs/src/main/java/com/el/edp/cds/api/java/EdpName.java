package com.el.edp.cds.api.java;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the platform's name mark (com.el.edp.cds): the field takes the name that the name
 * source gives for the value of the property that code names.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EdpName {

    String source();

    String code();

}
