/*
 * Deploys, searches, looks up, undeploys, activates and suspends BPMN process definitions through
 * the Camunda RepositoryService, returning definitions as EdpBpmProcDefEntity views. Deployment,
 * search and latest-id lookup read the tenant id from EdpDamTidResolver on each call and restrict
 * the engine calls to that tenant. Lookup by definition id, undeploy, activate and suspend pass
 * the id straight to the engine with no tenant filter. Undeploy first resolves the definition to
 * find its deployment, then deletes that whole deployment.
 */
package com.el.edp.bpm.support.service.repository;

import com.el.core.domain.PagingResult;
import com.el.edp.bpm.api.java.repository.EdpBpmRepositoryService;
import com.el.edp.bpm.api.java.repository.model.EdpBpmProcDefView;
import com.el.edp.bpm.api.rest.EdpBpmProcDefQuery;
import com.el.edp.bpm.spi.java.repository.EdpBpmOp;
import com.el.edp.bpm.support.mapper.entity.EdpBpmProcDefEntity;
import com.el.edp.dam.support.EdpDamTidResolver;
import com.el.edp.util.EdpOpException;

import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.camunda.bpm.engine.ProcessEngineException;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.repository.DeploymentWithDefinitions;
import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.camunda.bpm.engine.repository.ProcessDefinitionQuery;
import org.camunda.bpm.engine.repository.ResourceDefinition;
import org.camunda.bpm.model.bpmn.Bpmn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class EdpBpmRepositoryServiceImpl implements EdpBpmRepositoryService {

    private static final Logger log = LoggerFactory.getLogger(EdpBpmRepositoryServiceImpl.class);

    private final RepositoryService repositoryService;

    private final EdpDamTidResolver tidResolver;

    @Override
    public Optional<? extends EdpBpmProcDefView> deployProcess(String deployer, String depName, InputStream modelStream) {
        String tid = this.tidResolver.getTenantStringId();
        // With duplicate filtering on, an unchanged model deployed again under the same name is
        // not redeployed, so the definition list read below can come back null or empty.
        DeploymentWithDefinitions dep = this.repositoryService.createDeployment()
                .tenantId(tid)
                .source(deployer)
                .enableDuplicateFiltering(true)
                .name(depName)
                .addModelInstance(depName, Bpmn.readModelFromStream(modelStream))
                .deployWithResult();

        List<ProcessDefinition> defs = dep.getDeployedProcessDefinitions();
        // A null or empty definition list becomes an empty Optional, not an exception.
        if (defs == null || defs.isEmpty()) {
            return Optional.empty();
        }

        // Only the first deployed definition is returned and logged; a model holding several
        // processes still deploys all of them.
        EdpBpmProcDefEntity def = EdpBpmProcDefEntity.of(defs.get(0));
        log.info("[EDP-BPM] process model is deployed: {}", def);

        return Optional.of(def);
    }

    @Override
    public PagingResult<? extends EdpBpmProcDefView> findProcesses(EdpBpmProcDefQuery query) {

        String tid = this.tidResolver.getTenantStringId();
        // Rows come sorted by key ascending, then by version descending, e.g. a v3, a v2, a v1, b
        // v1.
        ProcessDefinitionQuery q = this.repositoryService.createProcessDefinitionQuery()
                .tenantIdIn(tid)
                .orderByProcessDefinitionKey().asc()
                .orderByProcessDefinitionVersion().desc();

        // Keeps only the highest version of each key, so with the ordering above each key appears
        // once.
        if (query.isLatest()) {
            q.latestVersion();
        }
        if (StringUtils.hasText(query.getKeyLike())) {
            // The text is wrapped in % on both sides for a substring match, so "pay" matches
            // "prepay_order"; any % or _ in the input also acts as a wildcard.
            q.processDefinitionKeyLike("%" + query.getKeyLike() + "%");
        }
        if (StringUtils.hasText(query.getNameLike())) {
            q.processDefinitionNameLike("%" + query.getNameLike() + "%");
        }

        // A limit of 0 means no paging: every matching row is fetched and offset is ignored.
        List<EdpBpmProcDefEntity> rows = (query.getLimit() == 0 ? q.list() : q.listPage(query.getOffset(), query.getLimit()))
                .stream()
                .map(EdpBpmProcDefEntity::of)
                .collect(Collectors.toList());

        // Unpaged, the total is just the row count, saving a second query; paged, count() gives
        // the full match total, e.g. offset 20 and limit 10 may return 10 rows with a count of 57.
        long count = query.getLimit() == 0 ? rows.size() : q.count();

        return PagingResult.of(rows, count);
    }

    @Override
    public String getLatestId(String defKey) {
        String tid = this.tidResolver.getTenantStringId();
        // singleResult gives null when the tenant has no definition with this key, and that null
        // becomes an IllegalArgumentException naming the key.
        return Optional.ofNullable(this.repositoryService.createProcessDefinitionQuery()
                        .tenantIdIn(tid)
                        .processDefinitionKey(defKey)
                        .latestVersion().singleResult())
                .map(ResourceDefinition::getId)
                .orElseThrow(() -> new IllegalArgumentException("[EDP-BPM] Invalid process definition key: " + defKey));
    }

    @Override
    public EdpBpmProcDefView getProcess(String defId) {
        // A null result for an unknown id becomes an IllegalArgumentException; no tenant check is
        // applied here.
        return Optional.ofNullable(this.repositoryService.getProcessDefinition(defId))
                .map(EdpBpmProcDefEntity::of)
                .orElseThrow(() -> new IllegalArgumentException("[EDP-BPM] Invalid process definition id: " + defId));
    }

    @Override
    public String undeployProcess(String defId) {
        // An unknown id fails here with IllegalArgumentException, before anything is deleted.
        EdpBpmProcDefView def = getProcess(defId);
        String depId = def.getDeployId();

        log.info("[EDP-BPM] undeploying def-{} in dep-{} ...", defId, depId);
        try {
            // Cascade also removes the deployment's process instances and history, and every other
            // definition in the same deployment goes with it, not only defId.
            this.repositoryService.deleteDeployment(depId, true);
        } catch (ProcessEngineException e) {
            // The engine message is only logged; callers get an EdpOpException carrying
            // NG_BPM_UNDEPLOY.
            log.info("[EDP-BPM] Process undeploy FAILED: {}", e.getMessage());
            throw new EdpOpException(EdpBpmOp.NG_BPM_UNDEPLOY);
        }
        log.info("[EDP-BPM] undeployed def-{} in dep-{} .", defId, depId);

        return defId;
    }

    @Override
    public void activateProcess(String defId) {
        // Acts on a single definition by id, leaving other versions of the same key untouched.
        this.repositoryService.activateProcessDefinitionById(defId);
    }

    @Override
    public void suspendProcess(String defId) {
        this.repositoryService.suspendProcessDefinitionById(defId);
    }

    public EdpBpmRepositoryServiceImpl(final RepositoryService repositoryService,
                                       final EdpDamTidResolver tidResolver) {
        this.repositoryService = repositoryService;
        this.tidResolver = tidResolver;
    }
}
