/*
 * Gives access to Camunda external tasks for workers that poll a topic. getActiveTasks lists the
 * current tenant's active tasks on a topic, highest priority first, without locking them.
 * taskAndProcessTasks fetches and locks up to the given number of tasks for a worker and hands
 * each one to a consumer. The worker then reports back through completeTask or handleFailure,
 * using the same worker id that holds the lock.
 */
package com.el.edp.bpm.support.service.runtime;

import com.el.edp.bpm.api.java.runtime.EdpActExternalTaskService;
import com.el.edp.bpm.api.java.runtime.model.EdpActExternalTask;
import com.el.edp.dam.support.EdpDamTidResolver;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.camunda.bpm.engine.ExternalTaskService;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class EdpActExternalTaskServiceImpl implements EdpActExternalTaskService {

    private final EdpDamTidResolver tidResolver;

    private final ExternalTaskService externalTaskService;

    @Override
    public List<EdpActExternalTask> getActiveTasks(final String topic) {
        return externalTaskService.createExternalTaskQuery()
                .tenantIdIn(tidResolver.getTenantStringId())
                .active()
                .topicName(topic)
                .orderByPriority().desc()
                .list()
                .stream()
                .map(EdpActExternalTask::of)
                .collect(Collectors.toList());
    }

    @Override
    public void taskAndProcessTasks(final String topic,
                                    final String worker,
                                    final Consumer<EdpActExternalTask> process,
                                    final int maxTaskCount,
                                    final Duration duration) {
        log.info("[EDP-BPM] Process external tasks of topic-{} by worker-{}", topic, worker);
        // The lock lasts the given duration in milliseconds, so 30 seconds becomes 30000. The
        // consumer runs on each fetched task one after another in the calling thread.
        externalTaskService.fetchAndLock(maxTaskCount, worker)
                .topic(topic, duration.toMillis())
                .execute()
                .stream()
                .filter(t -> t.getTopicName().equals(topic))
                .map(EdpActExternalTask::of)
                .forEach(process);
    }

    @Override
    public void completeTask(final String taskId, final String worker) {
        externalTaskService.complete(taskId, worker);
        log.info("[EDP-BPM] external task-{} is COMPLETED.", taskId);
    }

    @Override
    public void handleFailure(final String taskId, final String worker, final String cause) {
        // A failure leaves one retry and makes the task fetchable again after 60000 ms, that is,
        // one minute.
        final long delay = 60000L;
        externalTaskService.handleFailure(taskId, worker, cause, 1, delay);
    }

}
