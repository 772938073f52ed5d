/*
 * Serves BPMN process models in two forms. Deployed models come from the engine's
 * RepositoryService and are read into lists of flow element types, user task definitions and
 * service task topics. Editing models are XML strings kept one per procId in PS_BPM_MODEL through
 * the mapper; they can be saved, deleted, streamed out as UTF-8 bytes or parsed for their user
 * tasks. Both forms of user task end up in the same toUserTaskDefs conversion, so their
 * definitions come out in the same shape.
 */
package com.el.edp.bpm.support.service.repository;

import com.el.edp.bpm.api.java.repository.EdpBpmModelXmlService;
import com.el.edp.bpm.support.mapper.EdpBpmModelMapper;
import com.el.edp.bpm.support.service.repository.model.EdpBpmElemType;
import com.el.edp.bpm.support.service.repository.model.EdpBpmModelPayload;
import com.el.edp.bpm.support.service.repository.model.EdpBpmServiceTaskDef;
import com.el.edp.bpm.support.service.repository.model.EdpBpmTaskDef;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.model.bpmn.Bpmn;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.camunda.bpm.model.bpmn.instance.FlowElement;
import org.camunda.bpm.model.bpmn.instance.ServiceTask;
import org.camunda.bpm.model.bpmn.instance.UserTask;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads process models: deployed ones from the engine's repository, editing ones from
 * PS_BPM_MODEL.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class EdpBpmModelXmlServiceImpl implements EdpBpmModelXmlService {

    private final RepositoryService repositoryService;

    private final EdpBpmModelMapper bpmModelMapper;

    @Override
    public void deleteEditingModelStream(String procId) {
        // The row count is ignored, so deleting a procId with no editing model neither fails nor
        // warns; only the log line shows the call happened.
        bpmModelMapper.deleteModel(procId);
        log.info("[EDP-BPM] editing model of {} deleted.", procId);
    }

    @Override
    public void loadEditingModel(String procId, OutputStream outputStream) {
        // The XML is written as UTF-8, the same charset loadUserTaskDefsInEditingModel uses to
        // parse it back. A missing model throws IllegalArgumentException before anything is
        // written, and a write failure is rethrown unchecked.
        try {
            outputStream.write(getEditingModelXml(procId).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Upsert: an update that touches 0 rows means no model exists yet, so an insert follows. The
     * transaction keeps the two statements together.
     */
    @Override
    @Transactional
    public void saveEditingModel(EdpBpmModelPayload modelPayload) {
        if (bpmModelMapper.updateModel(modelPayload) == 0) {
            bpmModelMapper.createModel(modelPayload);
        }
        log.info("[EDP-BPM] editing model of {} saved.", modelPayload.getProcId());
    }

    @Override
    public List<EdpBpmElemType> loadElemTypesInRepository(String procId) {
        // Every flow element of the deployed model becomes a pair of its element id and its BPMN
        // type name, such as userTask.
        return getRepositoryModel(procId).getModelElementsByType(FlowElement.class).stream()
                .map(e -> EdpBpmElemType.of(e.getId(), e.getElementType().getTypeName()))
                .collect(Collectors.toList());
    }

    @Override
    public List<EdpBpmTaskDef> loadUserTaskDefsInEditingModel(String procId) {
        // Throws IllegalArgumentException when the procId has no editing model.
        String modelXml = getEditingModelXml(procId);
        return toUserTaskDefs(Bpmn.readModelFromStream(
                new ByteArrayInputStream(modelXml.getBytes(StandardCharsets.UTF_8))));
    }

    @Override
    public List<EdpBpmTaskDef> loadUserTaskDefsInRepository(String procId) {
        return toUserTaskDefs(getRepositoryModel(procId));
    }

    @Override
    public List<EdpBpmServiceTaskDef> loadServiceTaskDefsInRepository(String procId) {
        // Each service task gives its id, name and Camunda topic, and the topic is what external
        // task workers fetch by.
        return getRepositoryModel(procId).getModelElementsByType(ServiceTask.class).stream()
                .map(t -> EdpBpmServiceTaskDef.of(t.getId(), t.getName(), t.getCamundaTopic()))
                .collect(Collectors.toList());
    }

    private BpmnModelInstance getRepositoryModel(String procId) {
        // The engine looks the model up by process definition id, so procId here has to be a
        // definition id.
        return repositoryService.getBpmnModelInstance(procId);
    }

    private String getEditingModelXml(String procId) {
        // A null XML from the mapper means no saved editing model, and it becomes an
        // IllegalArgumentException that names the procId.
        return Optional.ofNullable(bpmModelMapper.getModel(procId))
                .orElseThrow(() -> new IllegalArgumentException("[EDP-BPM] No editing model of " + procId));
    }

    private List<EdpBpmTaskDef> toUserTaskDefs(BpmnModelInstance model) {
        // Keeps each user task's id and name along with its Camunda assignee, candidate users and
        // candidate groups as written in the model.
        return model.getModelElementsByType(UserTask.class).stream()
                .map(t -> EdpBpmTaskDef.of(t.getId(), t.getName(), t.getCamundaAssignee(),
                        t.getCamundaCandidateUsers(), t.getCamundaCandidateGroups()))
                .collect(Collectors.toList());
    }

}
