package com.el.edp.bpm.support.service.runtime;

import com.el.edp.bpm.api.java.repository.model.EdpBpmWork;
import com.el.edp.bpm.api.java.runtime.EdpActEventService;
import com.el.edp.bpm.api.java.runtime.EdpActQueryService;
import com.el.edp.bpm.api.java.runtime.model.EdpActFault;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskListView;
import com.el.edp.bpm.spi.java.runtime.EdpActFaultEvent;
import com.el.edp.bpm.spi.java.runtime.EdpActTodo;
import com.el.edp.bpm.spi.java.runtime.EdpActTodoEvent;

import java.util.Set;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class EdpActEventServiceImpl implements EdpActEventService {

    private static final Logger log = LoggerFactory.getLogger(EdpActEventServiceImpl.class);

    private final ApplicationEventPublisher eventPublisher;

    private final EdpActQueryService actQueryService;

    private void publishTodoEvent(final String taskId, final EdpBpmWork.WorkType work, final Set<Long> workers) {
        final EdpActTaskListView task = actQueryService.getTask(taskId);
        final EdpActTodo todo = EdpActTodo.of(task, work, workers);
        eventPublisher.publishEvent(new EdpActTodoEvent(todo));
    }

    @Override
    public void publishTodoEvent(final String taskId, final Set<Long> workers) {
        // Workers who must handle the task are sent with work type TO, while publishReadEvent
        // sends readers with CC.
        publishTodoEvent(taskId, EdpBpmWork.WorkType.TO, workers);
    }

    @Override
    public void publishReadEvent(final String taskId, final Set<Long> readers) {
        publishTodoEvent(taskId, EdpBpmWork.WorkType.CC, readers);
    }

    @Override
    public void publishFaultEvent(final EdpActFault fault) {
        eventPublisher.publishEvent(new EdpActFaultEvent(fault));
    }

}
