package com.el.edp.bpm.support.service.runtime.event;

import com.el.edp.bpm.api.java.repository.EdpBpmTaskDefService;
import com.el.edp.bpm.api.java.repository.model.EdpBpmTaskDefView;
import com.el.edp.bpm.api.java.runtime.EdpActEventService;
import com.el.edp.bpm.api.java.runtime.EdpActTaskAssignmentResolver;
import com.el.edp.bpm.api.java.runtime.EdpActTaskAssignmentService;
import com.el.edp.bpm.api.java.runtime.EdpActTaskService;
import com.el.edp.bpm.api.java.runtime.model.EdpActFault;
import com.el.edp.bpm.support.mapper.EdpActFaultMapper;
import com.el.edp.bpm.support.service.EdpBpmUtil;
import com.el.edp.bpm.support.service.runtime.model.EdpActTask;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssigner;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssignment;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskDelegateAssigner;

import java.util.Collections;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import org.camunda.bpm.engine.delegate.DelegateTask;
import org.camunda.bpm.engine.delegate.TaskListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EdpActTaskCreateListener implements TaskListener {

    private static final Logger log = LoggerFactory.getLogger(EdpActTaskCreateListener.class);

    private final EdpBpmTaskDefService bpmTaskDefService;

    private final EdpActTaskAssignmentResolver actTaskAssignmentResolver;

    private final EdpActTaskAssignmentService actTaskAssignmentService;

    private final EdpActTaskService actTaskService;

    private final EdpActEventService actEventService;

    private final EdpActFaultMapper actFaultMapper;

    @Override
    public void notify(DelegateTask delegateTask) {
        EdpActTask task = EdpActTask.of(delegateTask);

        EdpBpmTaskDefView taskDef = bpmTaskDefService.getTaskDef(task.getProc().getDefId(), task.getDefKey());

        long docId = EdpBpmUtil.getDocumentId(delegateTask);

        EdpActTaskAssignment assignment = actTaskAssignmentResolver.resolveAssignment(task, docId);

        log.debug("[EDP-BPM] task assignment: {}", assignment);

        // isAssigned holds when an assignee or at least one candidate was resolved, so an
        // assignment with no assignee and candidates {7} still takes this branch.
        if (assignment.isAssigned()) {
            EdpActTaskAssigner assigner = EdpActTaskDelegateAssigner.of(delegateTask);

            Set<Long> workers = actTaskAssignmentService.assignTaskWorkers(task.getId(), assigner, assignment);

            actTaskService.createTask(taskDef.getId(), task.getProc().getId(), task.getId(), workers);

            actEventService.publishTodoEvent(task.getId(), workers);
        } else {
            // The task is recorded with an empty worker set even when unassigned, so whichever
            // branch runs, every created task gets a record.
            actTaskService.createTask(taskDef.getId(), task.getProc().getId(), task.getId(), Collections.emptySet());

            this.taskAssignmentUnresolved(EdpActFault.taskUserUnresolved(taskDef, task, assignment));
        }
    }

    /**
     * Stores the fault through the mapper first and only then publishes it as an event.
     */
    private void taskAssignmentUnresolved(EdpActFault fault) {
        log.debug("[EDP-BPM] task user cannot be resolved.");

        actFaultMapper.issueFault(fault);

        actEventService.publishFaultEvent(fault);
    }
}
