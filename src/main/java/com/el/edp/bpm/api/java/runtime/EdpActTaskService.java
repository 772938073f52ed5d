package com.el.edp.bpm.api.java.runtime;

import com.el.edp.bpm.api.java.runtime.model.EdpActResult;
import com.el.edp.cds.support.org.EdpOrgCrowd;

import java.util.Optional;
import java.util.Set;

/**
 * 流程任务接口。
 */
public interface EdpActTaskService {

    /**
     * 创建流程任务实例。
     *
     * @param taskDefId 流转单元任务定义 ID
     * @param procId    流程 ID
     * @param taskId    流转单元任务 ID
     * @param workers   处理人 ID
     * @return 流程任务 ID
     */
    long createTask(long taskDefId, String procId, String taskId, Set<Long> workers);

    /**
     * 删除流程任务。
     *
     * @param defId 流程定义 ID
     */
    void deleteTasks(String defId);

    /**
     * 删除流程任务。
     *
     * @param procId 流程 ID
     */
    void deleteProcTasks(String procId);

    /**
     * 完成流程首个任务。
     *
     * @param procId 流程 ID
     */
    void completeInitialTask(String procId);

    /**
     * 完成流程流转任务。
     *
     * @param result 任务处理结果
     * @param user   任务处理人
     */
    void completeTask(EdpActResult result, EdpOrgCrowd user);

    /**
     * 批量已阅知会。
     *
     * @param taskId       任务 ID
     * @param handlerOaUid 阅读人 OA ID
     */
    void completeCcTask(String taskId, long handlerOaUid);

    /**
     * 流程任务历史执行人。
     *
     * @param taskId 流程任务实例 ID
     * @return 流程任务历史执行人
     */
    Optional<Long> getHistoricAssignee(String taskId);

}
