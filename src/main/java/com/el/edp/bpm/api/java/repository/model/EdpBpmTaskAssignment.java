/*
 * Collects the members of one task's handler (TO) crowd and notified (CC) crowd. assign adds each
 * worker to the crowd for its work type and creates that crowd on first use. toString prints null
 * for a crowd that was never created, and resolveNames skips it.
 */
package com.el.edp.bpm.api.java.repository.model;

import com.el.edp.cds.support.cns.EdpNameSourceManager;
import com.el.edp.cds.support.org.EdpOrgCrowd;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApiModel("流程任务人员安排")
public class EdpBpmTaskAssignment {

    private static final Logger log = LoggerFactory.getLogger(EdpBpmTaskAssignment.class);

    @ApiModelProperty("流程处理人")
    private EdpOrgCrowd to;

    @ApiModelProperty("流程知会人")
    private EdpOrgCrowd cc;

    public void assign(EdpBpmWorker worker) {
        switch (worker.getWorkType()) {
            case TO:
                // The crowd's source comes from the first worker of this type. Later workers of
                // the same type join that crowd whatever their own source.
                if (to == null) {
                    to = createCrowd(worker);
                }
                to.join(worker.getWorker());
                break;
            case CC:
                if (cc == null) {
                    cc = createCrowd(worker);
                }
                cc.join(worker.getWorker());
                break;
            default:
                break;
        }
    }

    private EdpOrgCrowd createCrowd(EdpBpmWorker worker) {
        // Each crowd starts with a fresh, empty HashSet as its member set.
        return EdpOrgCrowd.of(worker.getWorkerSource(), new HashSet<>());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("to=");
        printCrowdToBuffer(sb, to);
        sb.append(", cc=");
        printCrowdToBuffer(sb, cc);
        return sb.toString();
    }

    /**
     * Prints source, then a colon, then members: a crowd with source S and members [7] gives
     * S:[7].
     */
    private void printCrowdToBuffer(StringBuilder buffer, EdpOrgCrowd crowd) {
        if (crowd == null) {
            buffer.append("null");
            return;
        }
        buffer.append(crowd.getSource()).append(":").append(crowd.getMembers());
    }

    public void resolveNames(EdpNameSourceManager nameSourceManager) {
        if (to != null) {
            to.resolveNames(nameSourceManager);
        }
        if (cc != null) {
            cc.resolveNames(nameSourceManager);
        }
    }

    public EdpOrgCrowd getTo() {
        return to;
    }

    public EdpOrgCrowd getCc() {
        return cc;
    }

}
