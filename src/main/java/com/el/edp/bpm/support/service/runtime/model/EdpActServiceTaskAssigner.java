/*
 * Makes task assignments through the Camunda TaskService for the task id fixed at construction,
 * passing each numeric user id as its decimal string, so user 42 is sent as "42".
 */
package com.el.edp.bpm.support.service.runtime.model;

import lombok.RequiredArgsConstructor;
import org.camunda.bpm.engine.TaskService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class EdpActServiceTaskAssigner implements EdpActTaskAssigner {

    private static final Logger log = LoggerFactory.getLogger(EdpActServiceTaskAssigner.class);

    private final TaskService taskService;

    private final String taskId;

    @Override
    public void setAssignee(long userId) {
        taskService.setAssignee(taskId, String.valueOf(userId));
    }

    @Override
    public void addCandidateUser(long userId) {
        taskService.addCandidateUser(taskId, String.valueOf(userId));
    }
}
