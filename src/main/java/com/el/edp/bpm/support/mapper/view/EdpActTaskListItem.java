/*
 * A task-list row that pairs a task id with the process list item it belongs to. It answers every
 * process-level getter of the list view by reading from that item, so the row carries the process
 * data without copying it.
 */
package com.el.edp.bpm.support.mapper.view;

import com.el.edp.bpm.api.java.runtime.model.EdpActTaskListView;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.time.Instant;

@Data
@EqualsAndHashCode(of = "taskId")
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class EdpActTaskListItem implements EdpActTaskListView {

    private String taskId;

    /**
     * Left out of JSON itself; its fields still reach the output through the overriding getters
     * below, each of which throws NullPointerException while proc is null.
     */
    @JsonIgnore
    private EdpActProcListItem proc;

    @Override
    public String getDefId() {
        return proc.getDefId();
    }

    @Override
    public String getId() {
        return proc.getId();
    }

    @Override
    public String getNo() {
        return proc.getNo();
    }

    @Override
    public long getDocId() {
        return proc.getDocId();
    }

    @Override
    public String getDocName() {
        return proc.getDocName();
    }

    @Override
    public String getDocInfo() {
        return proc.getDocInfo();
    }

    @Override
    public long getInitiator() {
        return proc.getInitiator();
    }

    @Override
    public String getInitiatorName() {
        return proc.getInitiatorName();
    }

    @Override
    public Instant getStartTime() {
        return proc.getStartTime();
    }

    @Override
    public EdpActProcListTask getTodoInfo() {
        return proc.getTodoInfo();
    }

}
