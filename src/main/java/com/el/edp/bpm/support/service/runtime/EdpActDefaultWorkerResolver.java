/*
 * Fallback worker resolver that accepts every process and never finds a document, so document
 * lookups through it always come back empty.
 */
package com.el.edp.bpm.support.service.runtime;

import com.el.edp.bpm.api.java.runtime.model.EdpActDocView;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcView;
import com.el.edp.bpm.spi.java.runtime.EdpActAbstractWorkerResolver;

import java.util.Optional;

public class EdpActDefaultWorkerResolver extends EdpActAbstractWorkerResolver {

    @Override
    public boolean supports(final EdpActProcView proc) {
        return true;
    }
    
    @Override
    public Optional<? extends EdpActDocView> resolveDocument(final long docId) {
        return Optional.empty();
    }

}
