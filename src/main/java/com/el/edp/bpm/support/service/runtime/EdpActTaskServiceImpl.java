/*
 * Keeps the platform's own task tables in step with the Camunda engine. createTask records a task
 * row plus one to-task row per worker. Completing a task stores its result, then creates cc rows
 * for readers drawn from the task definition's cc work team and an extra crowd, and publishes a
 * read event to those readers. Deleting by definition or by instance removes cc rows, then to-task
 * rows, then task rows. Each write method runs in a Spring transaction, so a runtime failure
 * partway undoes its earlier row writes.
 */
package com.el.edp.bpm.support.service.runtime;

import com.el.edp.bpm.api.java.repository.EdpBpmWorkerService;
import com.el.edp.bpm.api.java.repository.model.EdpBpmWork;
import com.el.edp.bpm.api.java.runtime.EdpActEventService;
import com.el.edp.bpm.api.java.runtime.EdpActTaskService;
import com.el.edp.bpm.api.java.runtime.model.EdpActResult;
import com.el.edp.bpm.spi.java.repository.EdpBpmWorkDef;
import com.el.edp.bpm.support.mapper.EdpActTaskMapper;
import com.el.edp.bpm.support.mapper.EdpBpmTaskDefMapper;
import com.el.edp.bpm.support.mapper.entity.EdpActTaskEntity;
import com.el.edp.bpm.support.mapper.entity.EdpBpmTaskDefEntity;
import com.el.edp.cds.support.org.EdpOrgCrowd;
import com.el.edp.cds.support.org.EdpOrgSourceManager;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.camunda.bpm.engine.task.Task;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * ACT任务服务.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class EdpActTaskServiceImpl implements EdpActTaskService {

  private final EdpOrgSourceManager orgSourceManager;

  private final EdpBpmTaskDefMapper bpmTaskDefMapper;

  private final EdpBpmWorkerService bpmWorkerService;

  private final EdpActCamundaTaskService actCamundaTaskService;

  private final EdpActTaskMapper actTaskMapper;

  private final EdpActEventService actEventService;

  @Override
  @Transactional
  public long createTask(long taskDefId, String procId, String taskId, Set<Long> workers) {
    EdpActTaskEntity entity = EdpActTaskEntity.of(taskDefId, procId, taskId);
    // The id read below comes from the entity after this insert, so the insert must come first.
    actTaskMapper.createTask(entity);
    // An empty worker set leaves the task with no to-task rows, yet the task row is still created.
    workers.forEach(worker -> actTaskMapper.createToTask(entity.getId(), worker));
    return entity.getId();
  }

  @Override
  @Transactional
  public void deleteTasks(String defId) {
    // Rows that refer to tasks are removed before the task rows themselves.
    actTaskMapper.deleteCcTasks(defId);
    actTaskMapper.deleteToTasks(defId);
    actTaskMapper.deleteTasks(defId);

    log.info("[EDP-BPM] tasks of process definiition {} deleted.", defId);
  }

  @Override
  @Transactional
  public void deleteProcTasks(String procId) {
    actTaskMapper.deleteProcCcTasks(procId);
    actTaskMapper.deleteProcToTasks(procId);
    actTaskMapper.deleteProcTasks(procId);

    log.info("[EDP-BPM] tasks of process instance {} deleted.", procId);
  }

  @Override
  @Transactional
  public void completeInitialTask(String procId) {
    // The initial task's result is stored through the same saveTaskResult path as any other
    // completed task.
    saveTaskResult(actCamundaTaskService.completeInitialTask(procId));
  }

  @Override
  @Transactional
  public void completeTask(EdpActResult payload, EdpOrgCrowd moreReaders) {
    // The engine task is completed first. The Task it returns supplies the definition id and key
    // for the cc lookup, and its own id for the read event.
    Task task = actCamundaTaskService.completeTask(payload);
    long id = saveTaskResult(payload);

    EdpBpmWorkDef ccWork = getCcWork(task);
    Set<Long> readers = getCcReaders(ccWork, moreReaders);
    // Cc rows hang off the platform row id returned by saveTaskResult, not off the engine task id.
    readers.forEach(reader -> actTaskMapper.createCcTask(id, reader));
    actEventService.publishReadEvent(task.getId(), readers);
  }

  private long saveTaskResult(EdpActResult result) {
    // getId maps the engine task id to the platform row id, and the stored result entity is keyed
    // by that row id.
    long id = actTaskMapper.getId(result.getTaskId());
    actTaskMapper.saveTaskResult(EdpActTaskEntity.of(id, result));
    return id;
  }

  private EdpBpmWorkDef getCcWork(Task task) {
    EdpBpmTaskDefEntity taskDef = bpmTaskDefMapper.getTaskDef(
        task.getProcessDefinitionId(), task.getTaskDefinitionKey());
    return EdpBpmWorkDef.cc(taskDef.getId());
  }

  private Set<Long> getCcReaders(EdpBpmWork work, EdpOrgCrowd more) {
    // Users from the cc team and from the extra crowd merge into one set, so a user in both gets
    // one cc row and one notification.
    return Stream.of(
        orgSourceManager.resolveUsers(bpmWorkerService.getWorkTeam(work)),
        orgSourceManager.resolveUsers(more)
    ).flatMap(Collection::stream).collect(Collectors.toSet());
  }

  @Override
  @Transactional
  public void completeCcTask(String taskId, long reader) {
    // The engine task id is translated to the row id before this reader's cc row is marked read.
    long id = actTaskMapper.getId(taskId);
    actTaskMapper.markCcRead(id, reader);
  }

  @Override
  public Optional<Long> getHistoricAssignee(String taskId) {
    // A null from the mapper becomes an empty Optional, for a task with no recorded assignee.
    return Optional.ofNullable(actTaskMapper.getHistoricAssignee(taskId));
  }

}
