package com.el.edp.bpm.api.java.runtime;

import com.el.core.domain.PagingResult;
import com.el.edp.bpm.api.java.runtime.model.EdpActFault;
import com.el.edp.bpm.api.rest.EdpActFaultClosePayload;
import com.el.edp.bpm.api.rest.EdpActFaultQuery;

/**
 * 流程解析异常服务接口。
 */
public interface EdpActFaultService {

    /**
     * 分页查询流程解析异常信息。
     *
     * @param query 查询条件
     * @return 异常信息
     */
    PagingResult<EdpActFault> findFaults(EdpActFaultQuery query);

    /**
     * 判断流程是否存在未关闭异常。
     *
     * @param taskId 任务 ID
     * @return true: 存在, false: 不存在
     */
    boolean faultExists(String taskId);

    /**
     * 关闭流程解析异常信息。
     *
     * @param closePayload 关闭流程解析异常参数
     */
    void checkAndCloseTaskAssignmentFault(EdpActFaultClosePayload closePayload);

}
