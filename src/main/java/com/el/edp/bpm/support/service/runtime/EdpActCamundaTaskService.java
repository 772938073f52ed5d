package com.el.edp.bpm.support.service.runtime;

import com.el.edp.bpm.api.java.runtime.model.EdpActResult;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssigner;

import java.util.List;
import java.util.Optional;

import org.camunda.bpm.engine.task.Task;

public interface EdpActCamundaTaskService {

    List<Task> getActiveTasksByDefKey(String defKey);

    List<Task> getActiveProcessTasks(String procId);

    /**
     * Document id bound to the process instance, read from the engine's process variables.
     */
    long getDocumentId(String procId);

    /**
     * Find initial task by its task definition key
     *
     * @param procId process id
     * @return initial task of specific process, or empty.
     */
    Optional<Task> findInitialTask(String procId);

    Task getAndCheckTask(String taskId);

    EdpActResult completeInitialTask(String procId);

    /**
     * Process task.
     * Looks up the task of the result and completes it with that result.
     *
     * @param result task result
     * @return task
     */
    Task completeTask(EdpActResult result);

    /**
     * Returns false instead of throwing when the task is already claimed by another user.
     */
    boolean claimTask(String taskId, String userId);

    /**
     * The owner is kept, so the task comes back to the delegating user once the delegatee resolves
     * it.
     */
    void delegateTask(String taskId, String userId, String delegatee);

    /**
     * Replaces the assignee outright, with no return path to the previous user.
     */
    void transferTask(String taskId, String userId, String delegatee);

    EdpActTaskAssigner generateAssigner(String taskId);

}
