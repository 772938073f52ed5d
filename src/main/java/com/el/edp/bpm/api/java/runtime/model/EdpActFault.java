/*
 * Records a fault raised while running a process task: the operation type, process and task
 * identifiers, issue and close times, and a close memo. The factory fills it when a task's user
 * cannot be resolved, taking definition-side fields from the task definition and instance-side
 * fields from the task and its process.
 */
package com.el.edp.bpm.api.java.runtime.model;

import com.el.edp.bpm.api.java.repository.model.EdpBpmTaskDefView;
import com.el.edp.bpm.spi.java.repository.EdpActOp;
import com.el.edp.bpm.support.service.EdpBpmUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.Instant;

import lombok.Data;

@Data
public class EdpActFault {

    /**
     * The cause is kept for server-side use and left out of JSON output.
     */
    private @JsonIgnore Object cause;

    private EdpActOp type;
    private String defId;
    private String defName;
    private String procId;

    private long taskDefId;
    private String taskKey;
    private String taskName;
    private String taskId;

    private Instant issueTime;
    private Instant closeTime;
    private String closeMemo;

    public EdpActFault() {
        // Every fault starts as NG_ACT_NOUSER, and the setter can change it later.
        this.type = EdpActOp.NG_ACT_NOUSER;
    }

    public String getTypeName() {
        return this.type.getName();
    }

    /**
     * The process key is not stored; it is derived from defId each time it is read.
     */
    public String getDefKey() {
        return EdpBpmUtil.toDefKey(this.defId);
    }

    public static EdpActFault taskUserUnresolved(
            EdpBpmTaskDefView taskDef, EdpActTaskView task, Object cause) {
        final EdpActFault fault = new EdpActFault();
        fault.issueTime = Instant.now();
        fault.cause = cause;
        fault.defId = task.getProc().getDefId();

        fault.taskDefId = taskDef.getId();
        fault.taskKey = taskDef.getCode();
        fault.taskName = taskDef.getName();

        fault.procId = task.getProc().getId();
        fault.taskId = task.getId();

        return fault;
    }
}
