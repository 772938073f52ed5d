/*
 * One row of the process list: its definition, start and end times, the bound document, the
 * initiator, and a summary of the tasks still open.
 */
package com.el.edp.bpm.support.mapper.view;

import com.el.edp.bpm.api.java.runtime.model.EdpActProcListView;
import com.el.edp.cds.api.java.EdpName;

import java.time.Instant;

import lombok.Data;

/**
 * One row of the process queries of EdpActProcSqlBuilder. Property names match its column aliases.
 */
@Data
public class EdpActProcListItem implements EdpActProcListView {
    private String defKey;
    private String defId;
    private Instant startTime;
    private Instant endTime;
    private String id;
    private String no;
    private long docId;
    private String docName;
    private String docInfo;
    private long initiator;

    /**
     * Filled from the initiator id through the edp.iam.user name source, not from a query column.
     */
    @EdpName(source = "edp.iam.user", code = "initiator")
    private String initiatorName;

    /**
     * The tests read taskNames and workerNames from this summary of the open tasks.
     */
    private EdpActProcListTask todoInfo;
}
