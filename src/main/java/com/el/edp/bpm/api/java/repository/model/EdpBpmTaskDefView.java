/*
 * Task definition view that adds a Long id to EdpCdsOpsDef.
 */
package com.el.edp.bpm.api.java.repository.model;

import com.el.edp.cds.spi.java.EdpCdsOpsDef;

public interface EdpBpmTaskDefView extends EdpCdsOpsDef {

    Long getId();

}
