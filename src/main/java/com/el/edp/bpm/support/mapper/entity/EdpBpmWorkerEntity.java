/*
 * One row of EdpBpmWorkerMapper.getProcWorkers, filled by column alias; WORK_TYPE maps into the
 * enum.
 */
package com.el.edp.bpm.support.mapper.entity;

import com.el.edp.bpm.api.java.repository.model.EdpBpmWork;
import com.el.edp.bpm.api.java.repository.model.EdpBpmWorker;

import lombok.Data;

@Data
public class EdpBpmWorkerEntity implements EdpBpmWorker {
    private long taskDefId;
    private EdpBpmWork.WorkType workType;
    private String workerSource;
    private String worker;
}
