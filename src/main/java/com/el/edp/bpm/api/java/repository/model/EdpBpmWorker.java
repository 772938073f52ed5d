/*
 * A work slot plus the worker and the source naming it.
 */
package com.el.edp.bpm.api.java.repository.model;

public interface EdpBpmWorker extends EdpBpmWork {
    String getWorkerSource();

    String getWorker();
}
