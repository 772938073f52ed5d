package com.el.edp.bpm.support.service.runtime;

import com.el.core.domain.PagingResult;
import com.el.edp.bpm.api.java.runtime.EdpActEventService;
import com.el.edp.bpm.api.java.runtime.EdpActFaultService;
import com.el.edp.bpm.api.java.runtime.EdpActTaskAssignmentService;
import com.el.edp.bpm.api.java.runtime.model.EdpActFault;
import com.el.edp.bpm.api.rest.EdpActFaultClosePayload;
import com.el.edp.bpm.api.rest.EdpActFaultQuery;
import com.el.edp.bpm.spi.java.repository.EdpActOp;
import com.el.edp.bpm.support.mapper.EdpActFaultMapper;
import com.el.edp.bpm.support.mapper.EdpActTaskMapper;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssigner;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssignment;
import com.el.edp.util.EdpOpException;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@AllArgsConstructor
public class EdpActFaultServiceImpl implements EdpActFaultService {

    private final EdpActCamundaTaskService actCamundaTaskService;

    private final EdpActTaskAssignmentService actTaskAssignmentService;

    private final EdpActTaskMapper actTaskMapper;

    private final EdpActFaultMapper actFaultMapper;

    private final EdpActEventService actEventService;

    // =================================
    //  Faults Query
    // =================================

    @Override
    public PagingResult<EdpActFault> findFaults(final EdpActFaultQuery query) {
        // The total comes from a separate count query with the same criteria, for paging.
        final long count = actFaultMapper.findFaultCount(query);
        final List<EdpActFault> faults = actFaultMapper.findFaults(query);
        return PagingResult.of(faults, count);
    }

    @Override
    public boolean faultExists(final String taskId) {
        // A fault exists when the mapper finds a task id for it; a null lookup means none.
        return Objects.nonNull(actFaultMapper.findTaskId(taskId));
    }

    // =================================
    //  Faults Ops
    // =================================

    @Override
    @Transactional
    public void checkAndCloseTaskAssignmentFault(final EdpActFaultClosePayload payload) {
        final String taskId = payload.getTaskId();

        final EdpActTaskAssignment assignment = actTaskAssignmentService.getTaskAssignment(taskId);
        if (assignment.isAssigned()) {
            final EdpActTaskAssigner assigner = actCamundaTaskService.generateAssigner(taskId);
            // Workers are assigned before the fault is closed and the event is sent, because the
            // event carries the set of workers just assigned.
            final Set<Long> workers = assignWorkers(taskId, assignment, assigner);
            actFaultMapper.closeFault(payload);
            actEventService.publishTodoEvent(taskId, workers);

            log.info("[EDP-BPM] Task assignment is ready, so the fault is fixed: {}", taskId);
        } else {
            log.info("[EDP-BPM] Task assignment is not ready still: {}", taskId);
            throw new EdpOpException(EdpActOp.NG_ACT_NOUSER);
        }
    }

    private Set<Long> assignWorkers(final String taskId,
                                    final EdpActTaskAssignment assignment,
                                    final EdpActTaskAssigner assigner) {
        final Set<Long> workers = actTaskAssignmentService.assignTaskWorkers(taskId, assigner, assignment);
        // The internal row id is looked up once per worker; with an empty worker set, no to-do row
        // is written.
        workers.forEach(worker -> actTaskMapper.createToTask(actTaskMapper.getId(taskId), worker));
        return workers;
    }

}
