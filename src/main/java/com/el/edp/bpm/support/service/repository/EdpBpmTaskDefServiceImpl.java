/*
 * Keeps the stored user-task definitions of each process definition in step with its BPMN model,
 * and releases worker assignments of tasks the model no longer has. A refresh runs in one
 * transaction: it loads the user tasks from the model XML, releases workers for stored task keys
 * missing from that list, then deletes every stored task row and inserts one row per model task.
 * Deleting a process's task definitions releases all its workers and removes its rows in one
 * transaction. The process assignment pairs the stored task rows with the workers recorded for the
 * process.
 */
package com.el.edp.bpm.support.service.repository;

import com.el.edp.bpm.api.java.repository.EdpBpmModelXmlService;
import com.el.edp.bpm.api.java.repository.EdpBpmTaskDefService;
import com.el.edp.bpm.api.java.repository.EdpBpmWorkerService;
import com.el.edp.bpm.api.java.repository.model.EdpBpmProcAssignment;
import com.el.edp.bpm.api.java.repository.model.EdpBpmWorker;
import com.el.edp.bpm.spi.java.repository.EdpBpmTaskRecognizer;
import com.el.edp.bpm.support.mapper.EdpBpmTaskDefMapper;
import com.el.edp.bpm.support.mapper.entity.EdpBpmTaskDefEntity;
import com.el.edp.bpm.support.service.repository.model.EdpBpmTaskDef;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EdpBpmTaskDefServiceImpl implements EdpBpmTaskDefService {

    private static final Logger log = LoggerFactory.getLogger(EdpBpmTaskDefServiceImpl.class);

    private final EdpBpmModelXmlService bpmModelXmlService;

    private final EdpBpmTaskDefMapper bpmTaskDefMapper;

    private final EdpBpmWorkerService bpmWorkerService;

    private final EdpBpmTaskRecognizer bpmTaskRecognizer;

    @Override
    @Transactional
    public void refreshTaskDefs(final String defId) {
        List<EdpBpmTaskDef> taskDefs = this.bpmModelXmlService.loadUserTaskDefsInRepository(defId);
        // Must run before the rows are replaced: it reads the old keys from the stored rows, and
        // once those rows are deleted the workers of removed tasks could no longer be found.
        releaseWorkersOfUnreservedTasks(defId, taskDefs);
        refreshTaskDefs(defId, taskDefs);
    }

    private void releaseWorkersOfUnreservedTasks(String defId, List<EdpBpmTaskDef> taskDefs) {
        // Example: stored keys {a, b, c} and model keys {a, c, d} release workers of b only; d
        // later gets a row but no workers.
        Set<String> taskKeys = taskDefs
                .stream().map(EdpBpmTaskDef::getKey)
                .collect(Collectors.toSet());

        this.bpmTaskDefMapper
                .getTaskDefKeys(defId)
                .stream()
                .filter(key -> !taskKeys.contains(key))
                .forEach(key -> this.bpmWorkerService.releaseWorkers(defId, key));
    }

    @Override
    @Transactional
    public void deleteTaskDefs(String defId) {
        // Workers are released before the task rows go, both inside the same transaction.
        this.bpmWorkerService.releaseWorkers(defId);
        this.bpmTaskDefMapper.deleteTaskDefs(defId);
    }

    private void refreshTaskDefs(String defId, List<EdpBpmTaskDef> taskDefs) {
        // Full replace rather than merge, so every row, including its built-in flag, is rebuilt
        // from the current model on each refresh.
        this.bpmTaskDefMapper.deleteTaskDefs(defId);

        taskDefs
                .stream()
                .map(t -> toTaskDefEntity(defId, t))
                .forEach(this.bpmTaskDefMapper::createTaskDef);
    }

    private EdpBpmTaskDefEntity toTaskDefEntity(String defId, EdpBpmTaskDef taskDef) {
        EdpBpmTaskDefEntity entity = new EdpBpmTaskDefEntity();
        entity.setDefId(defId);
        entity.setKey(taskDef.getKey());
        entity.setName(taskDef.getName());
        // The built-in flag is decided by the recognizer from the task key alone.
        entity.setBuiltIn(this.bpmTaskRecognizer.isAssignmentBuiltIn(taskDef.getKey()));

        return entity;
    }

    @Override
    public EdpBpmTaskDefEntity getTaskDef(String defId, String taskKey) {
        // A missing row becomes an IllegalArgumentException naming both the task key and the
        // definition id.
        return Optional.ofNullable(this.bpmTaskDefMapper.getTaskDef(defId, taskKey))
                .orElseThrow(() -> new IllegalArgumentException(
                        "[EDP-BPM] No task definition of " + taskKey +
                                " in process of " + defId));
    }

    @Override
    public List<EdpBpmTaskDefEntity> getTaskDefs(String defId) {
        return this.bpmTaskDefMapper.getTaskDefs(defId);
    }

    @Override
    public EdpBpmProcAssignment getProcessAssignment(String defId) {
        // Task rows and workers are read in two separate calls with no enclosing transaction.
        List<EdpBpmTaskDefEntity> taskDefs = getTaskDefs(defId);
        List<? extends EdpBpmWorker> workers = this.bpmWorkerService.getWorkers(defId);

        return new EdpBpmProcAssignment(taskDefs, workers);
    }

    public EdpBpmTaskDefServiceImpl(final EdpBpmModelXmlService bpmModelXmlService,
                                    final EdpBpmTaskDefMapper bpmTaskDefMapper,
                                    final EdpBpmWorkerService bpmWorkerService,
                                    final EdpBpmTaskRecognizer bpmTaskRecognizer) {
        this.bpmModelXmlService = bpmModelXmlService;
        this.bpmTaskDefMapper = bpmTaskDefMapper;
        this.bpmWorkerService = bpmWorkerService;
        this.bpmTaskRecognizer = bpmTaskRecognizer;
    }
}
