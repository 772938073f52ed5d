/*
 * Answers workflow queries by combining the process and task mappers with the Camunda history and
 * repository services. Process and task listings run a page query and take the total from the rows
 * or from a separate count query. They attach a summary of each process's pending tasks built from
 * getProcTodos, and resolve display names through the name service. Trace logs join a process's
 * task entities with their historic records and work out each entry's workers. All user ids are
 * then turned into names in one batch lookup.
 */
package com.el.edp.bpm.support.service.runtime;

import com.el.core.domain.PagingQuery;
import com.el.core.domain.PagingResult;
import com.el.edp.bpm.api.java.runtime.EdpActQueryService;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcListView;
import com.el.edp.bpm.api.java.runtime.model.EdpActResultView;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskListView;
import com.el.edp.bpm.api.rest.EdpActProcQuery;
import com.el.edp.bpm.support.mapper.EdpActProcMapper;
import com.el.edp.bpm.support.mapper.EdpActTaskMapper;
import com.el.edp.bpm.support.mapper.entity.EdpActTaskEntity;
import com.el.edp.bpm.support.mapper.view.EdpActCcTask;
import com.el.edp.bpm.support.mapper.view.EdpActProcListItem;
import com.el.edp.bpm.support.mapper.view.EdpActProcListTask;
import com.el.edp.bpm.support.mapper.view.EdpActTask;
import com.el.edp.bpm.support.mapper.view.EdpActTaskListItem;
import com.el.edp.bpm.support.mapper.view.EdpActTraceLog;
import com.el.edp.cds.api.java.EdpNameService;
import com.el.edp.cds.support.cns.EdpNameSourceManager;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
@SuppressWarnings("unused")
public class EdpActQueryServiceImpl implements EdpActQueryService {

  private final EdpNameService nameService;

  private final EdpActProcMapper actProcMapper;

  private final EdpActTaskMapper actTaskMapper;

  private final HistoryService historyService;

  private final RepositoryService repositoryService;
  private final EdpNameSourceManager nameSourceManager;

  /**
   * Names are resolved on the process items embedded in the task rows, not on the task rows
   * themselves; one call covers the whole list.
   */
  private void resolveNamesInProcess(List<EdpActTaskListItem> tasks) {
    List<EdpActProcListItem> procs = tasks.stream()
        .map(EdpActTaskListItem::getProc)
        .collect(Collectors.toList());
    nameService.resolveNames(procs);
  }

  @Override
  public PagingResult<? extends EdpActProcListView> findProcesses(EdpActProcQuery query) {
    List<EdpActProcListItem> rows = actProcMapper.findProcesses(query);
    // A limit of zero is treated as unpaged, so the fetched rows are the whole result and their
    // size is the total. Any other limit needs the separate count query: limit 20 with 57 matches
    // returns 20 rows but a count of 57.
    long count = query.getLimit() == 0
        ? rows.size()
        : actProcMapper.findProcessCount(query);

    rows.forEach(this::buildTodoInfo);
    nameService.resolveNames(rows);

    return PagingResult.of(rows, count);
  }

  private EdpActProcListItem buildTodoInfo(EdpActProcListItem proc) {
    List<? extends EdpActResultView> todos = getProcTodos(proc.getId());
    String taskNames = todos.stream()
        .map(EdpActResultView::getTaskName)
        .collect(Collectors.joining(";"));
    String workerNames = todos.stream()
        .map(EdpActResultView::getWorkerNames)
        .collect(Collectors.joining(";"));

    proc.setTodoInfo(EdpActProcListTask.of(taskNames, workerNames));
    return proc;
  }

  @Override
  public InputStream getProcessModel(String procId) {
    // singleResult gives null when no historic instance has this id, and that null becomes an
    // IllegalArgumentException naming the id.
    HistoricProcessInstance proc = Optional.ofNullable(historyService.createHistoricProcessInstanceQuery()
        .processInstanceId(procId)
        .singleResult())
        .orElseThrow(() -> new IllegalArgumentException("[EDP-BPM] Invalid process id: " + procId));

    // The model is looked up through the instance's definition id, so it is the definition the
    // instance was started from.
    return repositoryService.getProcessModel(proc.getProcessDefinitionId());

  }

  @Override
  public List<? extends EdpActResultView> getTraceLogs(
      String procId, Predicate<EdpActTaskEntity> filter) {
    // Historic records are keyed by task id; Collectors.toMap throws IllegalStateException if two
    // records share an id.
    Map<String, EdpActTask> tasks = actTaskMapper.getHistoricTasks(procId)
        .stream()
        .collect(Collectors.toMap(EdpActTask::getTaskId, d -> d));

    // The filter runs before the join. An entity with no historic record passes null as the second
    // argument of EdpActTraceLog.of.
    List<EdpActTraceLog> traceLogs = actTaskMapper.getProcessTasks(procId)
        .stream()
        .filter(filter)
        .map(t -> EdpActTraceLog.of(t, tasks.get(t.getTaskId())))
        .collect(Collectors.toList());

    // Ids are turned into strings so they match the keys of the name lookup below.
    for (EdpActTraceLog traceLog : traceLogs) {
      traceLog.setWorkers(getTaskWorkers(traceLog.getTask()).stream()
          .map(String::valueOf).collect(Collectors.toSet()));
    }

    Set<String> workers = traceLogs.stream()
        .flatMap(i -> i.getWorkers().stream())
        .collect(Collectors.toSet());
    // A single lookup under the edp.iam.user source covers every distinct worker id in the whole
    // log.
    Map<String, String> workerNames = nameSourceManager.resolveNames("edp.iam.user", workers);

    for (EdpActTraceLog traceLog : traceLogs) {
      // Names are joined with ',' in the iteration order of the worker set, not in the order the
      // workers were assigned.
      traceLog.setWorkerNames(traceLog.getWorkers().stream()
          .map(workerNames::get)
          .collect(Collectors.joining(",")));
    }

    return traceLogs;
  }

  /**
   * Pending tasks take their workers from the to-task rows, which can hold several users; other
   * tasks yield a one-element set holding the recorded worker.
   */
  private Set<Long> getTaskWorkers(EdpActTaskEntity task) {
    if (task.isTodo()) {
      return actTaskMapper.getTaskToWorkers(task.getId());
    } else {
      return Collections.singleton(task.getWorker());
    }
  }

  @Override
  public PagingResult<? extends EdpActTaskListView> findTasks(EdpActProcQuery query) {
    List<EdpActTaskListItem> rows = actProcMapper.findTasks(query);
    resolveNamesInProcess(rows);
    long count = query.getLimit() == 0
        ? rows.size()
        : actProcMapper.findTaskCount(query);

    rows.stream().map(EdpActTaskListItem::getProc).forEach(this::buildTodoInfo);

    return PagingResult.of(rows, count);
  }

  @Override
  public EdpActTaskListView getTask(String taskId) {
    return actProcMapper.getTask(taskId);
  }

  @Override
  public PagingResult<? extends EdpActTaskListView> getUnreadCcs(long reader, PagingQuery paging) {
    // Each unread cc row costs one extra getProcess query to load its process item.
    List<EdpActTaskListItem> rows = actTaskMapper.getUnreadCcs(reader, paging).stream()
        .map(this::toTaskListItem)
        .collect(Collectors.toList());
    resolveNamesInProcess(rows);

    // The total is read from the paging object after the query, not from the number of rows
    // returned.
    return PagingResult.of(rows, paging.getTotal());
  }

  private EdpActTaskListItem toTaskListItem(EdpActCcTask task) {
    EdpActProcListItem proc = actProcMapper.getProcess(task.getProcId());
    return EdpActTaskListItem.of(task.getId(), proc);
  }

}
