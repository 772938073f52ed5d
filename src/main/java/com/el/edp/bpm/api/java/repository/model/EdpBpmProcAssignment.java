/*
 * Pairs a process's task definitions with the handler and notified crowds set for each task. The
 * constructor creates one empty assignment per task definition id, then passes each worker to the
 * assignment for its task definition. resolveNames then resolves member names through every
 * assignment.
 */
package com.el.edp.bpm.api.java.repository.model;

import com.el.edp.cds.support.cns.EdpNameSourceManager;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

@ApiModel("流程任务及人员安排")
public class EdpBpmProcAssignment {

    @ApiModelProperty("流程任务定义列表")
    private final List<? extends EdpBpmTaskDefView> taskDefs;

    @ApiModelProperty("流程处理人员安排")
    private final Map<Long, EdpBpmTaskAssignment> taskAssignments;

    /**
     * The constructor never sets this field, so it stays null until setNameMap is called.
     */
    @ApiModelProperty("成员名称表")
    private Map<String, String> nameMap;

    public EdpBpmProcAssignment(List<? extends EdpBpmTaskDefView> taskDefs, List<? extends EdpBpmWorker> workers) {
        this.taskDefs = taskDefs;
        // If two task definitions share an id, Collectors.toMap throws IllegalStateException.
        taskAssignments = taskDefs.stream()
                .collect(Collectors.toMap(EdpBpmTaskDefView::getId, a -> new EdpBpmTaskAssignment()));
        // A worker whose task definition id matches no task definition is dropped. Its long id is
        // boxed to look up the Long-keyed map.
        workers.forEach(worker -> Optional
                .ofNullable(taskAssignments.get(worker.getTaskDefId()))
                .ifPresent(a -> a.assign(worker))
        );
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        taskDefs.forEach(d -> sb.append("task[")
                .append(d.getId()).append("|").append(taskAssignments.get(d.getId())).append("];"));
        return sb.toString();
    }

    public void resolveNames(EdpNameSourceManager nameSourceManager) {
        taskAssignments.values().forEach(a -> a.resolveNames(nameSourceManager));
    }

    public List<? extends EdpBpmTaskDefView> getTaskDefs() {
        return taskDefs;
    }

    public Map<Long, EdpBpmTaskAssignment> getTaskAssignments() {
        return taskAssignments;
    }

    public Map<String, String> getNameMap() {
        return nameMap;
    }

    public void setNameMap(final Map<String, String> nameMap) {
        this.nameMap = nameMap;
    }

}
