package com.el.edp.bpm.api.java.runtime;

import com.el.edp.bpm.api.java.runtime.model.EdpActFault;

import java.util.Set;

/**
 * Activiti 页面刷新与消息分发辅助接口，
 * 各系统可分别注册各自实现。
 */
public interface EdpActEventService {

    /**
     * 发布「流程待办」事件。
     *
     * @param taskId  任务 ID
     * @param workers 执行人（OA/MES ID）
     */
    void publishTodoEvent(String taskId, Set<Long> workers);

    /**
     * 发布「新知会」事件。
     *
     * @param taskId  任务 ID
     * @param readers 浏览人（OA/MES ID）
     */
    void publishReadEvent(String taskId, Set<Long> readers);

    /**
     * 发布「流程异常」事件。
     *
     * @param fault 异常收集视图
     */
    void publishFaultEvent(EdpActFault fault);

}
