/*
 * Deploys and undeploys process definitions by coordinating three services, each method in its own
 * Spring transaction. A deployment stores the model and then rebuilds the stored task definitions
 * for the new definition id. An undeployment removes the definition, its process instances and its
 * task definitions, in that order.
 */
package com.el.edp.bpm.support.service.repository;

import com.el.edp.bpm.api.java.repository.EdpBpmProcDefService;
import com.el.edp.bpm.api.java.repository.EdpBpmRepositoryService;
import com.el.edp.bpm.api.java.repository.EdpBpmTaskDefService;
import com.el.edp.bpm.api.java.repository.model.EdpBpmProcDefView;
import com.el.edp.bpm.api.java.runtime.EdpActProcService;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import java.io.InputStream;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class EdpBpmProcDefServiceImpl implements EdpBpmProcDefService {

    private final EdpBpmRepositoryService bpmRepositoryService;
    private final EdpBpmTaskDefService bpmTaskDefService;
    private final EdpActProcService actProcService;

    @Transactional
    @Override
    public Optional<? extends EdpBpmProcDefView> deployProcess(
            String deployer, String bpmnName, InputStream modelStream) {
        var optionalDef = bpmRepositoryService.deployProcess(deployer, bpmnName, modelStream);
        // Task definitions are refreshed only when the repository returned a deployed definition;
        // otherwise the empty result is returned unchanged.
        optionalDef.ifPresent(def -> bpmTaskDefService.refreshTaskDefs(def.getId()));
        return optionalDef;
    }

    @Transactional
    @Override
    public void undeployProcessByKey(String defKey, boolean force) {
        // Only the latest definition id for the key is undeployed; older versions are left in
        // place.
        undeployProcessById(bpmRepositoryService.getLatestId(defKey), force);
    }

    @Transactional
    @Override
    public void undeployProcessById(String defId, boolean force) {
        // Without force, the active-instance check runs before anything is removed; with force it
        // is skipped.
        if (!force) {
            actProcService.checkActiveInstancesByDefId(defId);
        }
        bpmRepositoryService.undeployProcess(defId);
        actProcService.deleteProcesses(defId);
        bpmTaskDefService.deleteTaskDefs(defId);
        log.info("[EDP-BPM] process definition {} is undeployed.", defId);
    }

}
