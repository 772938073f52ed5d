package com.el.edp.bpm.api.java.runtime;

import com.el.edp.bpm.api.java.runtime.model.EdpActTaskView;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssignment;

/**
 * 动态流程任务处理人配置解析器接口。
 */
@FunctionalInterface
public interface EdpActTaskAssignmentResolver {

    /**
     * 获取流程任务处理人配置。
     *
     * @param task  流程任务
     * @param docId 流程绑定单据 ID
     * @return 任务处理人配置
     */
    EdpActTaskAssignment resolveAssignment(EdpActTaskView task, long docId);

}
