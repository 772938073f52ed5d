package com.el.edp.bpm.api.java.runtime;

import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssigner;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssignment;

import java.util.Set;

/**
 * 流程任务处理人分配接口。
 */
public interface EdpActTaskAssignmentService {

    /**
     * 获取流程流转单元任务人员配置。
     *
     * @param taskId 流转单元任务 ID
     * @return 流转单元任务
     */
    EdpActTaskAssignment getTaskAssignment(String taskId);

    /**
     * 分配流程人员变量。
     *
     * @param taskId     流转单元任务 ID
     * @param assigner   配置人员
     * @param assignment 人员配置数据
     * @return 任务相关人员
     */
    Set<Long> assignTaskWorkers(String taskId, EdpActTaskAssigner assigner, EdpActTaskAssignment assignment);

}
