/*
 * Common view of a task: its process, task definition key, ID, name and worker.
 */
package com.el.edp.bpm.api.java.runtime.model;

public interface EdpActTaskView {

    EdpActProcView getProc();

    String getDefKey();

    String getId();

    String getName();

    String getWorker();
}
