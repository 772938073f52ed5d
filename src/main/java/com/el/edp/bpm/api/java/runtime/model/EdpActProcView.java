/*
 * Minimal identity of a process instance: definition key, definition ID and instance ID.
 */
package com.el.edp.bpm.api.java.runtime.model;

public interface EdpActProcView {

    String getDefKey();

    String getDefId();

    String getId();
}
