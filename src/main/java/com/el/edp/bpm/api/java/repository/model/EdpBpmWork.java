/*
 * A task definition id paired with a TO or CC work type.
 */
package com.el.edp.bpm.api.java.repository.model;

public interface EdpBpmWork {

    long getTaskDefId();

    WorkType getWorkType();

    enum WorkType {
        TO, CC;
    }

}
