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
     * @param task      流程任务
     * @param procAdmin 流程管理员
     * @return 任务处理人配置
     */
    EdpActTaskAssignment resolveAssignment(EdpActTaskView task, long procAdmin);

}
