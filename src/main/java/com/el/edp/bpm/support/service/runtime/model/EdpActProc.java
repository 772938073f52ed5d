/*
 * Builds an immutable process reference from any of six Camunda sources: a running or historic
 * process instance, a runtime or historic task, a delegate execution or a delegate task. Each
 * factory copies the process definition id, derives the definition key from it through
 * EdpBpmUtil.toDefKey and takes the process instance id. Equality and hashing use only the
 * instance id, so references to the same instance built from different sources compare equal.
 */
package com.el.edp.bpm.support.service.runtime.model;

import com.el.edp.bpm.api.java.runtime.model.EdpActProcView;
import com.el.edp.bpm.support.service.EdpBpmUtil;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Value;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.DelegateTask;
import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.camunda.bpm.engine.history.HistoricTaskInstance;
import org.camunda.bpm.engine.runtime.ProcessInstance;
import org.camunda.bpm.engine.task.Task;

@Value
@Builder
@EqualsAndHashCode(of = "id")
public class EdpActProc implements EdpActProcView {

    /**
     * Never read from the source: each factory derives it from defId, so it always agrees with
     * what toDefKey returns for that id.
     */
    String defKey;

    /** defId. same to process-def-id. */
    String defId;

    String id;

    public static EdpActProc of(ProcessInstance proc) {
        return EdpActProc.builder()
                .defId(proc.getProcessDefinitionId())
                .defKey(EdpBpmUtil.toDefKey(proc.getProcessDefinitionId()))
                .id(proc.getProcessInstanceId())
                .build();
    }

    public static EdpActProc of(HistoricProcessInstance proc) {
        // For a historic process instance the instance id comes from getId, whereas every other
        // factory reads getProcessInstanceId.
        String defId = proc.getProcessDefinitionId();
        return EdpActProc.builder()
                .defId(defId)
                .defKey(EdpBpmUtil.toDefKey(defId))
                .id(proc.getId())
                .build();
    }

    public static EdpActProc of(Task task) {
        String defId = task.getProcessDefinitionId();
        return EdpActProc.builder()
                .defId(defId)
                .defKey(EdpBpmUtil.toDefKey(defId))
                .id(task.getProcessInstanceId())
                .build();
    }

    public static EdpActProc of(HistoricTaskInstance task) {
        String defId = task.getProcessDefinitionId();
        return EdpActProc.builder()
                .defId(defId)
                .defKey(EdpBpmUtil.toDefKey(defId))
                .id(task.getProcessInstanceId())
                .build();
    }

    public static EdpActProc of(DelegateExecution execution) {
        String defId = execution.getProcessDefinitionId();
        return EdpActProc.builder()
                .defId(defId)
                .defKey(EdpBpmUtil.toDefKey(defId))
                .id(execution.getProcessInstanceId())
                .build();
    }

    public static EdpActProc of(DelegateTask task) {
        String defId = task.getProcessDefinitionId();
        return EdpActProc.builder()
                .defId(defId)
                .defKey(EdpBpmUtil.toDefKey(defId))
                .id(task.getProcessInstanceId())
                .build();
    }
}
