/*
 * Wraps Camunda's TaskService and RuntimeService to query, claim, delegate, transfer and complete
 * user tasks, either for the current tenant or for one process instance. Every completion goes
 * through one private path. There, the task's delegation state decides whether the worker must be
 * the assignee or the owner. Before the engine completes a task, the flow router turns the
 * worker's result into process variables. The initial task of a process is found by asking the
 * task recognizer about each active task's definition key. It is completed with the router's
 * initiator result.
 */
package com.el.edp.bpm.support.service.runtime;

import com.el.edp.bpm.api.java.runtime.model.EdpActResult;
import com.el.edp.bpm.spi.java.repository.EdpBpmTaskRecognizer;
import com.el.edp.bpm.spi.java.runtime.EdpActFlowRoute;
import com.el.edp.bpm.spi.java.runtime.EdpActFlowRouter;
import com.el.edp.bpm.support.mapper.entity.EdpActTaskEntity;
import com.el.edp.bpm.support.service.EdpBpmUtil;
import com.el.edp.bpm.support.service.runtime.model.EdpActServiceTaskAssigner;
import com.el.edp.bpm.support.service.runtime.model.EdpActTask;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssigner;
import com.el.edp.dam.support.EdpDamTidResolver;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.TaskAlreadyClaimedException;
import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.task.Task;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class EdpActCamundaTaskServiceImpl implements EdpActCamundaTaskService {

    private final RuntimeService runtimeService;

    private final TaskService taskService;

    private final EdpDamTidResolver tidResolver;

    private final EdpActFlowRouter bpmFlowRouter;

    private final EdpBpmTaskRecognizer bpmTaskRecognizer;

    /**
     * The router evaluates the result against the task, which it gets through a supplier as an
     * EdpActTask. The route's variables are then written under the branch name configured for this
     * task definition key; if the route yields none, nothing is set. This runs before
     * taskService.complete, so the variables are already on the process when the engine leaves the
     * task.
     */
    private void evaluateAndProcessResult(final Task task, final EdpActResult result) {
        final String procId = task.getProcessInstanceId();

        final EdpActFlowRoute flowRoute = bpmFlowRouter.evaluate(
                () -> EdpActTask.of(task),
                result);

        final String branchName = bpmFlowRouter.getBranchName(task.getTaskDefinitionKey());
        flowRoute.toFlowVariables(branchName).ifPresent(flowVariables -> {
            log.debug("[EDP-BPM] set variables of proc-{}: {}", procId, flowVariables);
            runtimeService.setVariables(procId, flowVariables);
        });
    }

    // ==================================
    //  Task Ops
    // ==================================

    @Override
    public List<Task> getActiveTasksByDefKey(final String defKey) {
        // Filtered by the current tenant id, unlike getActiveProcessTasks, which relies on the
        // process instance id alone.
        return taskService.createTaskQuery()
                .tenantIdIn(tidResolver.getTenantStringId())
                .processDefinitionKey(defKey)
                .active()
                .list();
    }

    @Override
    public List<Task> getActiveProcessTasks(final String procId) {
        return taskService.createTaskQuery()
                .processInstanceId(procId)
                .active()
                .list();
    }

    @Override
    public long getDocumentId(final String procId) {
        return EdpBpmUtil.getDocumentId(runtimeService, procId);
    }

    @Override
    public Optional<Task> findInitialTask(final String procId) {
        // If several active tasks are recognized as initial, only the first one the query returns
        // is used.
        return getActiveProcessTasks(procId).stream()
                .filter(it -> bpmTaskRecognizer.isInitialTask(it.getTaskDefinitionKey()))
                .findFirst();
    }

    @Override
    public Task getAndCheckTask(final String taskId) {
        // singleResult returns null when no task has this id, and that becomes an
        // IllegalArgumentException here.
        return Optional.ofNullable(taskService.createTaskQuery()
                        .taskId(taskId)
                        .singleResult())
                .orElseThrow(() -> new IllegalArgumentException("[EDP-BPM] Invalid task: " + taskId));
    }

    @Override
    public EdpActResult completeInitialTask(final String procId) {
        final Task task = findInitialTask(procId)
                .orElseThrow(() -> new IllegalArgumentException("[EDP-BPM] No initial task of process: " + procId));

        // The worker is the task's own assignee, converted to a number, so completeTask checks it
        // against that same user.
        final EdpActTaskEntity result = new EdpActTaskEntity();
        result.setTaskId(task.getId());
        result.setWorker(EdpBpmUtil.toNumberId(task.getAssignee()));
        result.setResult(bpmFlowRouter.getInitiatorResult());

        completeTask(task, result);
        return result;
    }

    private void checkAssignee(final Task task, final String userId) {
        if (!userId.equals(task.getAssignee())) {
            throw new IllegalArgumentException(
                    "[EDP-BPM] The task-" + task.getId() + "'s assignee is not user-" + userId);
        }
    }

    private void checkOwner(final Task task, final String userId) {
        if (!userId.equals(task.getOwner())) {
            throw new IllegalArgumentException(
                    "[EDP-BPM] The task-" + task.getId() + "'s owner is not user-" + userId);
        }
    }

    @Override
    public Task completeTask(final EdpActResult result) {
        final Task task = getAndCheckTask(result.getTaskId());
        completeTask(task, result);
        return task;
    }

    /**
     * Chooses the step by delegation state. With no delegation, the assignee completes the task.
     * PENDING means the task was delegated: the delegatee, now the assignee, resolves it, which
     * hands it back to the owner without evaluating the result. RESOLVED means it has come back:
     * only the owner may complete it, and the result is evaluated then. Worker ids are compared as
     * strings, so worker 42 matches assignee "42".
     */
    private void completeTask(final Task task, final EdpActResult result) {
        final String taskId = task.getId();
        final String userId = String.valueOf(result.getWorker());
        if (task.getDelegationState() == null) {
            checkAssignee(task, userId);
            evaluateAndProcessResult(task, result);
            taskService.complete(taskId);
            log.info("[EDP-BPM] task-{} is COMPELETED by user-{}.", taskId, userId);
        } else {
            switch (task.getDelegationState()) {
                case PENDING -> {
                    checkAssignee(task, userId);
                    taskService.resolveTask(taskId);
                    log.info("[EDP-BPM] task-{} is RESOLVED by user-{}.", taskId, userId);
                }

                case RESOLVED -> {
                    checkOwner(task, userId);
                    evaluateAndProcessResult(task, result);
                    taskService.complete(taskId);
                    log.info("[EDP-BPM] task-{} is ACCEPTED by user-{}.", taskId, userId);
                }

                default -> {
                    // do nothing
                }
            }
        }
    }

    @Override
    public boolean claimTask(final String taskId, final String userId) {
        try {
            // Camunda throws TaskAlreadyClaimedException when another user already holds the task.
            // That case returns false instead of failing, and the log names the current holder.
            taskService.claim(taskId, userId);
            log.info("[EDP-BPM] task-{} is CLAIMED by user-{}.", taskId, userId);
            return true;
        } catch (final TaskAlreadyClaimedException e) {
            log.info("[EDP-BPM] task-{} HAS BEEN CLAIMED by user-{}.", taskId, e.getTaskAssignee());
            return false;
        }
    }

    @Override
    public void delegateTask(final String taskId, final String userId, final String delegatee) {
        final Task task = getAndCheckTask(taskId);
        checkAssignee(task, userId);
        // Camunda's delegation keeps the current assignee as owner, so the task later returns to
        // this user in RESOLVED state.
        taskService.delegateTask(taskId, delegatee);
        log.info("[EDP-BPM] task-{} of user-{} is DELEGATED to user-{}.", taskId, userId, delegatee);
    }

    @Override
    public void transferTask(final String taskId, final String userId, final String delegatee) {
        final Task task = getAndCheckTask(taskId);
        checkAssignee(task, userId);
        // Unlike delegation, this only replaces the assignee; no owner is kept and the task does
        // not come back.
        taskService.setAssignee(taskId, delegatee);
        log.info("[EDP-BPM] task-{} of user-{} is TRANSFERED to user-{}.", taskId, userId, delegatee);
    }

    @Override
    public EdpActTaskAssigner generateAssigner(final String taskId) {
        return new EdpActServiceTaskAssigner(taskService, taskId);
    }

}
