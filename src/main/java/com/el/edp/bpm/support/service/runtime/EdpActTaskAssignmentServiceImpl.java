/*
 * Links Camunda tasks with worker resolution. getTaskAssignment loads and checks the engine task,
 * looks up the document id of its process and asks the resolver for an assignment.
 * assignTaskWorkers takes an assignment, such as one from getTaskAssignment, applies it through a
 * task assigner and logs the worker ids that result.
 */
package com.el.edp.bpm.support.service.runtime;

import com.el.edp.bpm.api.java.runtime.EdpActTaskAssignmentResolver;
import com.el.edp.bpm.api.java.runtime.EdpActTaskAssignmentService;
import com.el.edp.bpm.support.service.runtime.model.EdpActTask;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssigner;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssignment;

import java.util.Collections;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * ACT任务指派服务.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class EdpActTaskAssignmentServiceImpl implements EdpActTaskAssignmentService {

  private final EdpActCamundaTaskService actCamundaTaskService;
  private final EdpActTaskAssignmentResolver actTaskAssignmentResolver;

  @Override
  public EdpActTaskAssignment getTaskAssignment(String taskId) {
    EdpActTask task = EdpActTask.of(actCamundaTaskService.getAndCheckTask(taskId));
    // The document id is found through the process instance id, not the task id, so every task of
    // one process resolves against the same document.
    long docId = actCamundaTaskService.getDocumentId(task.getProc().getId());
    return actTaskAssignmentResolver.resolveAssignment(task, docId);
  }

  @Override
  public Set<Long> assignTaskWorkers(
      String taskId, EdpActTaskAssigner taskAssigner, EdpActTaskAssignment taskAssignment) {
    Set<Long> assignedWorkers = assign(taskAssigner, taskAssignment);
    log.info("[EDP-BPM] assigned workers: {}", assignedWorkers);

    return assignedWorkers;
  }

  private Set<Long> assign(EdpActTaskAssigner taskAssigner, EdpActTaskAssignment taskAssignment) {
    Set<Long> workers;
    // A resolved assignee takes priority, and the candidate set is then not read: assignee 42 sets
    // the assignee and returns {42}. Otherwise every candidate is added as a candidate user, and
    // the candidate set itself is returned; it is empty when there are no candidates.
    if (taskAssignment.isAssigneeResolved()) {
      Long assignee = taskAssignment.getAssignee();
      taskAssigner.setAssignee(assignee);
      log.debug("[EDP-BPM] task assignee is assigned: {}", assignee);
      workers = Collections.singleton(assignee);

    } else {
      Set<Long> candidates = taskAssignment.getCandidates();
      candidates.forEach(taskAssigner::addCandidateUser);
      log.debug("[EDP-BPM] task candidates are assigned: {}", candidates);
      workers = candidates;
    }

    return workers;
  }
}
