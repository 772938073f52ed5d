package com.el.edp.bpm.api.java.runtime;

import com.el.edp.bpm.api.java.runtime.model.EdpActDocView;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcView;

import java.util.Collections;
import java.util.Map;

/**
 * 工作流运行接口.
 */
public interface EdpActProcService {

    /**
     * 校验指定流程定义是否存在执行中的流程实例
     *
     * @param defId 流程定义 ID
     */
    void checkActiveInstancesByDefId(String defId);

    /**
     * 启动流程。
     *
     * @param defKey    流程定义标识
     * @param doc       流程绑定单据
     * @param variables 流程参数。
     * @return 启动结果
     */
    EdpActProcView startProcess(String defKey, EdpActDocView doc, Map<String, Object> variables);

    /**
     * 启动流程。
     *
     * @param defKey 流程定义标识
     * @param doc    流程绑定单据
     * @return 启动结果
     */
    default EdpActProcView startProcess(String defKey, EdpActDocView doc) {
        // Collections.emptyMap is immutable. An implementation that adds variables to it throws
        // UnsupportedOperationException, so implementations must copy it before changing it.
        return this.startProcess(defKey, doc, Collections.emptyMap());
    }

    /**
     * 删除流程实例。
     *
     * @param defId 流程定义 ID
     */
    void deleteProcesses(String defId);

    /**
     * 取消流程。
     *
     * @param procId 流程 ID
     */
    void cancelProcess(String procId);

    /**
     * 获取流程额外的绑定单据 ID 参数。
     *
     * @param procId 流程 ID
     * @return 流程额外绑定单据 ID
     */
    long getDocumentId(String procId);

}
