/*
 * Base worker strategy that decides who handles a process task. resolveAssignment is the fixed
 * entry point. It first asks resolveAssignee, which gives the document's initiator for the first
 * task and the historic assignee for any other. Failing that, it takes the users of the task
 * definition's TO work team as candidates. Subclasses must still supply supports and
 * resolveDocument, and they may override the assignee or candidate steps while reusing the final
 * helpers.
 */
package com.el.edp.bpm.spi.java.runtime;

import com.el.edp.bpm.api.java.repository.EdpBpmTaskDefService;
import com.el.edp.bpm.api.java.repository.EdpBpmWorkerService;
import com.el.edp.bpm.api.java.repository.model.EdpBpmTaskDefView;
import com.el.edp.bpm.api.java.runtime.EdpActTaskService;
import com.el.edp.bpm.api.java.runtime.model.EdpActDocView;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskView;
import com.el.edp.bpm.spi.java.repository.EdpBpmTaskRecognizer;
import com.el.edp.bpm.spi.java.repository.EdpBpmWorkDef;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssignment;
import com.el.edp.cds.support.org.EdpOrgCrowd;
import com.el.edp.cds.support.org.EdpOrgSourceManager;
import com.el.edp.iam.api.java.EdpIamPrincipalService;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public abstract class EdpActAbstractWorkerResolver implements EdpActWorkerResolver {

  @Autowired
  private EdpIamPrincipalService iamPrincipalService;

  @Autowired
  private EdpOrgSourceManager orgSourceManager;

  @Autowired
  private EdpBpmTaskRecognizer bpmTaskRecognizer;

  @Autowired
  private EdpBpmTaskDefService bpmTaskDefService;

  @Autowired
  private EdpBpmWorkerService bpmWorkerService;

  @Autowired
  private EdpActTaskService actTaskService;


  @Override
  public final EdpActTaskAssignment resolveAssignment(EdpActTaskView task,
      @Nullable EdpActDocView doc) {
    Optional<Long> assignee = this.resolveAssignee(task, doc);
    if (assignee.isPresent()) {
      log.debug("[EDP-BPM] resolved assignee: {}", assignee.get());

      return EdpActTaskAssignment.assigneeResolved(assignee.get());
    }

    // A single candidate is promoted to direct assignee. Zero or several are returned as a
    // candidate set, so an empty team yields an empty candidate assignment rather than an error.
    Set<Long> candidates = this.resolveCandidates(task, doc);
    if (candidates.size() == 1) {
      Long onlyOneCandidate = candidates.iterator().next();
      log.debug("[EDP-BPM] resolved assignee by task-doc: {}", onlyOneCandidate);

      return EdpActTaskAssignment.assigneeResolved(onlyOneCandidate);
    }

    log.debug("[EDP-BPM] resolved candidates by task-config: {}", candidates);
    return EdpActTaskAssignment.candidatesResolved(candidates);
  }

  /**
   * The first task goes to the initiator. Any other task goes back to whoever handled this task id
   * before, or is empty when no such record exists.
   */
  @Override
  public Optional<Long> resolveAssignee(EdpActTaskView task, @Nullable EdpActDocView doc) {
    if (this.isInitialTask(task)) {
      // With no document, the current principal's id is used as the initiator. The result is
      // therefore never empty for a first task.
      Long initiator = Optional
          .ofNullable(doc)
          .map(EdpActDocView::getInitiator).orElse(iamPrincipalService.getId());
      return Optional.of(initiator);
    }

    return this.resolveHistoricAssignee(task.getId());
  }

  protected final Optional<Long> resolveHistoricAssignee(String taskId) {
    return actTaskService.getHistoricAssignee(taskId);
  }

  protected final boolean isInitialTask(EdpActTaskView task) {
    return bpmTaskRecognizer.isInitialTask(task.getDefKey());
  }

  @Override
  public Set<Long> resolveCandidates(EdpActTaskView task, @Nullable EdpActDocView doc) {
    return this.getTaskAssignment(task);
  }

  protected final Set<Long> getTaskAssignment(EdpActTaskView task) {
    // The task definition is found by the owning process definition id plus the task's definition
    // key. Its id then selects the TO work team, whose organisational crowd is expanded into user
    // ids.
    EdpBpmTaskDefView taskDef = bpmTaskDefService.getTaskDef(task.getProc().getDefId(),
        task.getDefKey());
    EdpOrgCrowd team = bpmWorkerService.getWorkTeam(EdpBpmWorkDef.to(taskDef.getId()));
    log.debug("[EDP-BPM] resolve team members: {}", team);

    return orgSourceManager.resolveUsers(team);
  }

}
