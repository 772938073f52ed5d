package com.el.edp.bpm.api.java.repository;

import com.el.edp.bpm.api.java.repository.model.EdpBpmWork;
import com.el.edp.bpm.api.java.repository.model.EdpBpmWorker;
import com.el.edp.cds.support.org.EdpOrgCrowd;

import java.util.List;

/**
 * EDP 流程任务执行人/知会人配置服务接口。
 */
public interface EdpBpmWorkerService {

    /**
     * 设置任务执行人或知会人。
     *
     * @param work     执行人或知会人
     * @param workTeam 执行人分组
     */
    void setWorkTeam(EdpBpmWork work, EdpOrgCrowd workTeam);

    /**
     * 查询任务执行人或知会人。
     *
     * @param work 执行人或知会人
     * @return 执行人分组
     */
    EdpOrgCrowd getWorkTeam(EdpBpmWork work);

    /**
     * 查询任务执行人或知会人。
     *
     * @param procId 流程定义 ID
     * @return 执行人列表
     */
    List<? extends EdpBpmWorker> getWorkers(String procId);

    /**
     * 清空流程任务执行人或知会人配置。
     *
     * @param procId 流程 ID
     */
    void releaseWorkers(String procId);

    /**
     * 清空流程任务执行人或知会人配置。
     *
     * @param procId  流程 ID
     * @param taskKey 流程任务定义 ID
     */
    void releaseWorkers(String procId, String taskKey);

}
