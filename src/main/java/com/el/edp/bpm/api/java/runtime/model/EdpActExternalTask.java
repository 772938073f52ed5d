/*
 * Builds a task view from a Camunda external task, either a queried ExternalTask or a
 * fetched-and-locked LockedExternalTask. Both factories copy the same fields and wrap the process
 * definition key, definition ID and instance ID into an EdpActProc. Lombok generates the
 * accessors, and getName is the one view method that cannot return a value.
 */
package com.el.edp.bpm.api.java.runtime.model;

import com.el.edp.bpm.support.service.runtime.model.EdpActProc;
import com.el.edp.util.EdpTimeUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.Instant;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.camunda.bpm.engine.externaltask.ExternalTask;
import org.camunda.bpm.engine.externaltask.LockedExternalTask;

@Data
@EqualsAndHashCode(of = "id")
public class EdpActExternalTask implements EdpActTaskView {

    private EdpActProcView proc;

    private String defKey;

    private String id;

    private String topic;

    private Instant lockExp;

    private String worker;

    public static EdpActExternalTask of(ExternalTask externalTask) {
        final EdpActExternalTask task = new EdpActExternalTask();
        task.proc = EdpActProc.builder()
                .defKey(externalTask.getProcessDefinitionKey())
                .defId(externalTask.getProcessDefinitionId())
                .id(externalTask.getProcessInstanceId())
        .build();
        // defKey holds the activity ID, which is the task's key in the process model, not the
        // process definition key kept in proc.
        task.defKey = externalTask.getActivityId();
        task.id = externalTask.getId();
        task.topic = externalTask.getTopicName();
        task.lockExp = EdpTimeUtil.instantOfUtc(externalTask.getLockExpirationTime());
        task.worker = externalTask.getWorkerId();

        return task;
    }

    public static EdpActExternalTask of(LockedExternalTask externalTask) {
        final EdpActExternalTask task = new EdpActExternalTask();
        task.proc = EdpActProc.builder()
                .defKey(externalTask.getProcessDefinitionKey())
                .defId(externalTask.getProcessDefinitionId())
                .id(externalTask.getProcessInstanceId())
        .build();
        task.defKey = externalTask.getActivityId();
        task.id = externalTask.getId();
        task.topic = externalTask.getTopicName();
        task.lockExp = EdpTimeUtil.instantOfUtc(externalTask.getLockExpirationTime());
        task.worker = externalTask.getWorkerId();

        return task;
    }

    /**
     * Always throws AssertionError, so code handling EdpActTaskView generically must not ask an
     * external task for its name.
     */
    @Override
    public @JsonIgnore String getName() {
        throw new AssertionError("[EDP-DEV] External task has not a name.");
    }
}
