package com.el.edp.cds.spi.java;

/**
 * Stand-in for the platform's definition view (com.el.edp.cds): a code and a name.
 */
public interface EdpCdsDef {

    String getCode();

    String getName();

}
