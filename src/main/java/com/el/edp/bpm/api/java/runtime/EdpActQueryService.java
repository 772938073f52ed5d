package com.el.edp.bpm.api.java.runtime;

import com.el.core.domain.PagingQuery;
import com.el.core.domain.PagingResult;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcListView;
import com.el.edp.bpm.api.java.runtime.model.EdpActResultView;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskListView;
import com.el.edp.bpm.api.rest.EdpActProcQuery;
import com.el.edp.bpm.support.mapper.entity.EdpActTaskEntity;

import java.io.InputStream;
import java.util.List;
import java.util.function.Predicate;

/**
 * Activiti 流程流转服务 查询接口。
 */
public interface EdpActQueryService {

    /**
     * 管理员流程管理。
     *
     * @param query 分页查询条件
     * @return 分页结果
     */
    PagingResult<? extends EdpActProcListView> findProcesses(EdpActProcQuery query);

    /**
     * 流程实际流转日志。
     *
     * @param procId 流程 ID
     * @param filter 查询过滤器
     * @return 流程流转实际记录
     */
    List<? extends EdpActResultView> getTraceLogs(String procId, Predicate<EdpActTaskEntity> filter);

    /**
     * 获取流程当前停泊的任务。
     *
     * @param procId 流程 ID
     * @return 流程当前代办任务记录
     */
    default List<? extends EdpActResultView> getProcTodos(String procId) {
        return this.getTraceLogs(procId, EdpActTaskEntity::isTodo);
    }

    /**
     * 流程实际流转日志列表。
     *
     * @param procId 流程 ID
     * @return 流程流转实际记录
     */
    default List<? extends EdpActResultView> getTraceLogs(String procId) {
        return this.getTraceLogs(procId, e -> true);
    }

    /**
     * 流程图。
     *
     * @param procId 流程 ID
     * @return 流程图 InputStream
     */
    InputStream getProcessModel(String procId);

    /**
     * 流程任务列表。
     *
     * @param query 分页查询条件
     * @return 流程任务分页记录
     */
    PagingResult<? extends EdpActTaskListView> findTasks(EdpActProcQuery query);

    /**
     * 查询流程任务。
     *
     * @param taskId 流程任务 ID
     * @return 流程任务
     */
    EdpActTaskListView getTask(String taskId);

    /**
     * 未读知会列表。
     *
     * @param worker 用户 ID
     * @param paging 分页条件
     * @return 未读知会清单
     */
    PagingResult<? extends EdpActTaskListView> getUnreadCcs(long worker, PagingQuery paging);

}
