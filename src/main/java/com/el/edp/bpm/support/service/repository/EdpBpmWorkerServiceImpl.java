/*
 * Records who works on each work item as a source plus a set of worker ids, stored and read
 * through EdpBpmWorkerMapper. Setting a team creates the work record on first use and otherwise
 * replaces all its members, within one transaction. Reading a team rebuilds the crowd from the
 * stored workers and source. Release methods clear workers and work records for a whole process or
 * for a single task key.
 */
package com.el.edp.bpm.support.service.repository;

import com.el.edp.bpm.api.java.repository.EdpBpmWorkerService;
import com.el.edp.bpm.api.java.repository.model.EdpBpmWork;
import com.el.edp.bpm.support.mapper.EdpBpmWorkerMapper;
import com.el.edp.bpm.support.mapper.entity.EdpBpmWorkerEntity;
import com.el.edp.cds.support.org.EdpOrgCrowd;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EdpBpmWorkerServiceImpl implements EdpBpmWorkerService {

    private static final Logger log = LoggerFactory.getLogger(EdpBpmWorkerServiceImpl.class);

    private final EdpBpmWorkerMapper bpmWorkerMapper;

    @Override
    @Transactional
    public void setWorkTeam(EdpBpmWork work, EdpOrgCrowd team) {
        Set<String> newWorkers = team.getMembers();

        // A null source means no work record exists yet, so one is created with the team's source.
        String workerSource = this.bpmWorkerMapper.getWorkerSource(work);
        if (workerSource == null) {
            this.bpmWorkerMapper.createWork(work, team.getSource());
        } else {
            // The source is rewritten only when it differs, but existing workers are always
            // released, so afterwards the members equal exactly the new team.
            if (!workerSource.equals(team.getSource())) {
                this.bpmWorkerMapper.setWorkerSource(work, team.getSource());
            }
            this.bpmWorkerMapper.releaseWorkers(work);
        }

        // An empty member set leaves a work record with a source and no workers, which getWorkTeam
        // reports as the default crowd.
        newWorkers.forEach(worker -> this.bpmWorkerMapper.addWorker(work, worker));
        log.info("[EDP-BPM] new workers of {} added: {}", work, newWorkers);
    }

    @Override
    public EdpOrgCrowd getWorkTeam(EdpBpmWork work) {
        Set<String> workers = this.bpmWorkerMapper.getWorkers(work);

        // With no workers the stored source is not read, and EdpOrgCrowd.DEFAULT is returned.
        if (workers.isEmpty()) {
            return EdpOrgCrowd.DEFAULT;
        }

        String workerSource = this.bpmWorkerMapper.getWorkerSource(work);
        return EdpOrgCrowd.of(workerSource, workers);
    }

    @Override
    public List<EdpBpmWorkerEntity> getWorkers(String defId) {
        return this.bpmWorkerMapper.getProcWorkers(defId);
    }

    @Override
    public void releaseWorkers(String defId) {
        // Worker rows are released before the process's work records are deleted.
        this.bpmWorkerMapper.releaseProcWorkers(defId);
        this.bpmWorkerMapper.deleteProcWorks(defId);
    }

    @Override
    public void releaseWorkers(String defId, String taskKey) {
        // Same order, limited to one task key; the task-definition refresh uses this for tasks
        // dropped from the model.
        this.bpmWorkerMapper.releaseTaskWorkers(defId, taskKey);
        this.bpmWorkerMapper.deleteTaskWorks(defId, taskKey);
    }


    public EdpBpmWorkerServiceImpl(final EdpBpmWorkerMapper bpmWorkerMapper) {
        this.bpmWorkerMapper = bpmWorkerMapper;
    }
}
