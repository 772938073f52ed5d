package com.el.edp.bpm.support.service.runtime.model;

/**
 * the assigner which make an assignment to runtime task.
 */
public interface EdpActTaskAssigner {

    /**
     * User ids are longs here; implementations turn them into the string ids the engine uses.
     */
    void setAssignee(long userId);

    void addCandidateUser(long userId);

}
