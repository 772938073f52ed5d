/*
 * Task record in a process run, also usable as an EdpActResult: the first factory makes a new open
 * task, the second carries a result onto an existing id.
 */
package com.el.edp.bpm.support.mapper.entity;

import com.el.edp.bpm.api.java.runtime.model.EdpActResult;
import com.el.edp.util.domain.EdpEntity;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * equals and hashCode include the EdpEntity fields as well as every field here.
 */
@Data
@NoArgsConstructor
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class EdpActTaskEntity extends EdpEntity implements EdpActResult {
    private long taskDefId;
    private String procId;
    private String taskId;

    private Instant todoTime;
    private Instant doneTime;

    @Getter(AccessLevel.NONE)
    private Long worker;

    @Getter(AccessLevel.NONE)
    private String result;

    @Getter(AccessLevel.NONE)
    private String remark;

    /**
     * A task is open until doneTime is set; isTodo and isDone are always opposites.
     */
    public boolean isTodo() {
        return this.doneTime == null;
    }

    public boolean isDone() {
        return this.doneTime != null;
    }

    public static EdpActTaskEntity of(long taskDefId, String procId, String taskId) {
        var entity = new EdpActTaskEntity();
        entity.taskDefId = taskDefId;
        entity.procId = procId;
        entity.taskId = taskId;
        return entity;
    }

    /**
     * Only id, taskId, worker, result and remark are filled; taskDefId is 0, procId and both times
     * are null, so isTodo() returns true.
     */
    public static EdpActTaskEntity of(long id, EdpActResult result) {
        var task = new EdpActTaskEntity();
        task.setId(id);
        task.setTaskId(result.getTaskId());
        task.setWorker(result.getWorker());
        task.setResult(result.getResult());
        task.setRemark(result.getRemark());
        return task;
    }

    public long getTaskDefId() {
        return taskDefId;
    }

    public String getProcId() {
        return procId;
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    public Instant getTodoTime() {
        return todoTime;
    }

    public Instant getDoneTime() {
        return doneTime;
    }

    @Override
    public Long getWorker() {
        return worker;
    }

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public String getRemark() {
        return remark;
    }
}
