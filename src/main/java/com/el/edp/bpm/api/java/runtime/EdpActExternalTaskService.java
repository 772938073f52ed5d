package com.el.edp.bpm.api.java.runtime;

import com.el.edp.bpm.api.java.runtime.model.EdpActExternalTask;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

/**
 * Camunda External Task Client。
 */
public interface EdpActExternalTaskService {

    List<EdpActExternalTask> getActiveTasks(String topic);

    /**
     * Fetch & Lock External Task，并处理获取到的 External Tasks。
     *
     * @param topic        on fetch the topic name
     * @param workerId     worker id, on fetch the workerId
     * @param process      接口调用时发生错误会抛出异常
     * @param maxTasks     一次性最多锁定的多少个任务
     * @param lockDuration 锁定的时间
     */
    void taskAndProcessTasks(String topic, String workerId,
                             Consumer<EdpActExternalTask> process,
                             int maxTasks, Duration lockDuration);

    /**
     * Fetch & Lock External Task，并处理获取到的 External Tasks。
     *
     * @param topic    on fetch the topic name
     * @param workerId worker id, on fetch the workerId
     * @param process  接口调用时发生错误会抛出异常
     */
    default void taskAndProcessTask(String topic, String workerId, Consumer<EdpActExternalTask> process) {
        // Single-task shortcut. It fetches at most one task and locks it for one minute with the
        // same topic and workerId. If the handler runs past the lock, the task can be fetched
        // again by another worker.
        this.taskAndProcessTasks(topic, workerId, process, 1, Duration.ofMinutes(1));
    }

    /**
     * 完成 ActExternalTask 任务。
     *
     * @param taskId   任务 ID
     * @param workerId 任务锁定人
     */
    void completeTask(String taskId, String workerId);

    /**
     * 标记 External Task 处理失败。
     *
     * @param taskId      任务 ID
     * @param workerId    任务锁定人
     * @param errorDetail 任务失败详情
     */
    void handleFailure(String taskId, String workerId, String errorDetail);
}
