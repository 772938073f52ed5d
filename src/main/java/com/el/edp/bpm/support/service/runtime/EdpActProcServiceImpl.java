/*
 * Starts, cancels and deletes Camunda process instances for documents and keeps the local process
 * records in step with the engine. Starting a process adds the document id to the variables,
 * starts the instance with the document id as business key, stores a local record and completes
 * the initial task. If a step after the engine start fails, the new instance is cancelled before
 * the error is rethrown. Undeploying a definition is blocked while an active instance of it
 * remains.
 */
package com.el.edp.bpm.support.service.runtime;

import com.el.edp.bpm.api.java.runtime.EdpActProcService;
import com.el.edp.bpm.api.java.runtime.EdpActTaskService;
import com.el.edp.bpm.api.java.runtime.model.EdpActDocView;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcView;
import com.el.edp.bpm.spi.java.repository.EdpBpmOp;
import com.el.edp.bpm.support.mapper.EdpActProcMapper;
import com.el.edp.bpm.support.mapper.entity.EdpActProcEntity;
import com.el.edp.bpm.support.service.EdpBpmUtil;
import com.el.edp.bpm.support.service.runtime.model.EdpActProc;
import com.el.edp.dam.support.EdpDamTidResolver;
import com.el.edp.util.EdpOpException;

import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.camunda.bpm.engine.ProcessEngineException;
import org.camunda.bpm.engine.RuntimeService;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@AllArgsConstructor
public class EdpActProcServiceImpl implements EdpActProcService {

    private final EdpDamTidResolver tidResolver;

    private final RuntimeService runtimeService;

    private final EdpActProcMapper actProcMapper;

    private final EdpActTaskService actTaskService;

    @Override
    public void checkActiveInstancesByDefId(final String defId) {
        // Any active instance in the current tenant blocks the undeploy; suspended instances are
        // not counted because of the active filter.
        if (runtimeService.createProcessInstanceQuery()
                .tenantIdIn(tidResolver.getTenantStringId())
                .processDefinitionId(defId)
                .active()
                .count() > 0) {
            log.info("[EDP-BPM] Process undeploy FAILED because of active processes: {}", defId);
            throw new EdpOpException(EdpBpmOp.NG_BPM_UNDEPLOY_ACTIVE);
        }
    }

    @Transactional
    @Override
    public EdpActProcView startProcess(final String defKey,
                                     final EdpActDocView doc,
                                     final Map<String, Object> varMap) {
        final EdpActProcView proc = createProcess(defKey, doc,
                EdpBpmUtil.withDocumentId(varMap, doc.getDocId()));

        // If storing the record or completing the initial task fails, the started instance is
        // cancelled, and the original exception is rethrown unchanged so the transaction still
        // sees it.
        try {
            actProcMapper.createProcess(EdpActProcEntity.of(proc, doc));
            actTaskService.completeInitialTask(proc.getId());
            return proc;
        } catch (final Exception e) {
            log.error("[EDP-BPM] post-ops after process created FAILED: {}", e.getMessage());
            cancelProcess(proc.getId());
            throw e;
        }
    }

    private EdpActProcView createProcess(final String defKey,
                                         final EdpActDocView doc,
                                         final Map<String, Object> varMap) {
        try {
            // Engine errors are rethrown as IllegalStateException carrying the definition key. The
            // document id serves as the business key.
            return EdpActProc.of(runtimeService.startProcessInstanceByKey(defKey, doc.getStringDocId(), varMap));
        } catch (final ProcessEngineException e) {
            throw new IllegalStateException("[EDP-BPM] Process started FAILED: " + defKey, e);
        }
    }

    @Override
    public void deleteProcesses(final String defId) {
        actTaskService.deleteTasks(defId);
        actProcMapper.deleteProcesses(defId);
        log.info("[EDP-BPM] instances of process definiition {} deleted.", defId);
    }

    private static final String DELETE_REASON_CANCELLED = "cancelled";

    @Override
    public void cancelProcess(final String procId) {
        // getActivityInstance returns null for an instance that is not running, so cancelling an
        // ended or unknown process only logs.
        if (runtimeService.getActivityInstance(procId) != null) {
            runtimeService.deleteProcessInstance(procId, DELETE_REASON_CANCELLED);
            actTaskService.deleteProcTasks(procId);
            log.info("[EDP-BPM] active process instance cancelled: {}", procId);
        } else {
            log.info("[EDP-BPM] process instance is not active: {}", procId);
        }
    }

    @Override
    public long getDocumentId(final String procId) {
        // The id comes from the local process table, not from engine variables as in the Camunda
        // task service; a missing row raises an IllegalArgumentException.
        return Optional.ofNullable(actProcMapper.getDocumentId(procId))
                .orElseThrow(() -> new IllegalArgumentException("[EDP-BPM] Invalid process id: " + procId));
    }

}
