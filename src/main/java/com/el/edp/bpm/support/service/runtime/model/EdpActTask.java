/*
 * Builds an immutable task snapshot from a Camunda delegate task, historic task instance or
 * runtime task, with its process reference built by EdpActProc from the same source. Live tasks
 * take their start time from the create time and historic ones from the start time, each converted
 * with EdpTimeUtil.instantOfUtc. Only the historic factory sets endTime and only the runtime
 * factory sets the delegation state, so these stay null otherwise. Equality uses only the task id.
 */
package com.el.edp.bpm.support.service.runtime.model;

import com.el.edp.bpm.api.java.runtime.model.EdpActProcView;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskView;
import com.el.edp.util.EdpTimeUtil;

import java.time.Instant;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Value;
import org.camunda.bpm.engine.delegate.DelegateTask;
import org.camunda.bpm.engine.history.HistoricTaskInstance;
import org.camunda.bpm.engine.task.DelegationState;
import org.camunda.bpm.engine.task.Task;
import org.springframework.lang.Nullable;

@Value
@Builder
@EqualsAndHashCode(of = "id")
public class EdpActTask implements EdpActTaskView {

    @Nullable
    DelegationState state;

    EdpActProcView proc;

    String defKey;

    String name;

    String id;

    String owner;

    String assignee;

    Instant startTime;

    Instant endTime;

    /**
     * The worker is taken to be the assignee; the owner plays no part in this value.
     */
    @Override
    public String getWorker() {
        return assignee;
    }

    /**
     * The create listener calls this before assigning anyone, and since the snapshot is immutable
     * its assignee is whatever the task held at that moment.
     */
    public static EdpActTask of(DelegateTask task) {
        return EdpActTask.builder()
                .proc(EdpActProc.of(task))
                .defKey(task.getTaskDefinitionKey())
                .name(task.getName())
                .id(task.getId())
                .owner(task.getOwner())
                .assignee(task.getAssignee())
                .startTime(EdpTimeUtil.instantOfUtc(task.getCreateTime()))
                .build();
    }

    public static EdpActTask of(HistoricTaskInstance task) {
        return EdpActTask.builder()
                .proc(EdpActProc.of(task))
                .defKey(task.getTaskDefinitionKey())
                .name(task.getName())
                .id(task.getId())
                .owner(task.getOwner())
                .assignee(task.getAssignee())
                .startTime(EdpTimeUtil.instantOfUtc(task.getStartTime()))
                .endTime(EdpTimeUtil.instantOfUtc(task.getEndTime()))
                .build();
    }

    public static EdpActTask of(Task task) {
        return EdpActTask.builder()
                .proc(EdpActProc.of(task))
                .defKey(task.getTaskDefinitionKey())
                .name(task.getName())
                .id(task.getId())
                .owner(task.getOwner())
                .assignee(task.getAssignee())
                .state(task.getDelegationState())
                .startTime(EdpTimeUtil.instantOfUtc(task.getCreateTime()))
                .build();
    }
}
