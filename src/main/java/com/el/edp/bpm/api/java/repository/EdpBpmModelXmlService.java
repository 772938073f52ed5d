/*
 * Declares operations on the process model named by procId. An editable model can be loaded, saved
 * or deleted. Element types and user task or service task definitions can be read from the editing
 * model or the repository.
 */
package com.el.edp.bpm.api.java.repository;

import com.el.edp.bpm.support.service.repository.model.EdpBpmElemType;
import com.el.edp.bpm.support.service.repository.model.EdpBpmModelPayload;
import com.el.edp.bpm.support.service.repository.model.EdpBpmServiceTaskDef;
import com.el.edp.bpm.support.service.repository.model.EdpBpmTaskDef;

import java.io.OutputStream;
import java.util.List;

/**
 * EDP 流程建模 XML 模型服务接口。
 */
public interface EdpBpmModelXmlService {

    void deleteEditingModelStream(String procId);

    /**
     * Writes the editing model for procId into the stream the caller supplies.
     */
    void loadEditingModel(String procId, OutputStream outputStream);

    void saveEditingModel(EdpBpmModelPayload modelPayload);

    List<EdpBpmElemType> loadElemTypesInRepository(String procId);

    List<EdpBpmTaskDef> loadUserTaskDefsInEditingModel(String procId);

    List<EdpBpmTaskDef> loadUserTaskDefsInRepository(String procId);

    List<EdpBpmServiceTaskDef> loadServiceTaskDefsInRepository(String procId);
}
