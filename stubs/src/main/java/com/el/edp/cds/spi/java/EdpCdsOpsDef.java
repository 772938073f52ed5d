package com.el.edp.cds.spi.java;

/**
 * Stand-in for the platform's operable definition view (com.el.edp.cds): a definition that may be
 * built in.
 */
public interface EdpCdsOpsDef extends EdpCdsDef {

    boolean isBuiltIn();

}
