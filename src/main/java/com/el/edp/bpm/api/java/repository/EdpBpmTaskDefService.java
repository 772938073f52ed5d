package com.el.edp.bpm.api.java.repository;

import com.el.edp.bpm.api.java.repository.model.EdpBpmProcAssignment;
import com.el.edp.bpm.api.java.repository.model.EdpBpmTaskDefView;

import java.util.List;

/**
 * 流程任务接口。
 */
public interface EdpBpmTaskDefService {

    /**
     * 刷新流程任务定义。
     *
     * @param procId 流程定义 ID
     */
    void refreshTaskDefs(String procId);

    /**
     * 删除流程任务定义。
     *
     * @param procId 流程定义 ID
     */
    void deleteTaskDefs(String procId);

    /**
     * 加载流程任务定义。
     *
     * @param procId  流程定义 ID
     * @param taskKey 任务定义标识
     * @return 流程任务定义
     */
    EdpBpmTaskDefView getTaskDef(String procId, String taskKey);

    /**
     * 查询流程任务定义列表。
     *
     * @param procId 流程定义 ID
     * @return 流程任务定义列表
     */
    List<? extends EdpBpmTaskDefView> getTaskDefs(String procId);

    /**
     * 查询流程任务配置。
     *
     * @param procId 流程定义 ID
     * @return 流程任务执行人或知会人配置
     */
    EdpBpmProcAssignment getProcessAssignment(String procId);

}
