/*
 * One entry of a process trace that joins a task record with its task definition. The record
 * supplies the id, worker, result, remark and timestamp, and the definition supplies the key and
 * name. The worker id set and a display string of worker names are set after construction.
 */
package com.el.edp.bpm.support.mapper.view;

import com.el.edp.bpm.api.java.runtime.model.EdpActResultView;
import com.el.edp.bpm.support.mapper.entity.EdpActTaskEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import java.time.Instant;
import java.util.Set;

@Data
@EqualsAndHashCode(of = "task")
@RequiredArgsConstructor(staticName = "of")
public class EdpActTraceLog implements EdpActResultView {

    private final EdpActTaskEntity task;
    /**
     * Hidden from JSON; its key and name are still exposed through getTaskKey and getTaskName.
     */
    @JsonIgnore
    private final EdpActTask taskDef;

    /**
     * The worker set stays out of JSON, while workerNames is serialized as given.
     */
    @Setter
    @JsonIgnore
    private Set<String> workers;
    @Setter
    private String workerNames;

    @Override
    public String getTaskId() {
        return task.getTaskId();
    }

    @Override
    public Long getWorker() {
        return task.getWorker();
    }

    @Override
    public Instant getLogTime() {
        // A finished task reports when it was done, and an open task reports when it became a
        // to-do.
        return task.isDone() ? task.getDoneTime() : task.getTodoTime();
    }

    @Override
    public String getTaskKey() {
        return taskDef.getTaskKey();
    }

    @Override
    public String getTaskName() {
        return taskDef.getTaskName();
    }

    @Override
    public String getResult() {
        return task.getResult();
    }

    @Override
    public String getRemark() {
        return task.getRemark();
    }

}
