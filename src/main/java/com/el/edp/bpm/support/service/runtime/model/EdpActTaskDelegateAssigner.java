/*
 * Applies assignments directly to the Camunda delegate task passed to the of factory, converting
 * each user id to a string with EdpBpmUtil.toStringId; the create listener uses it while handling
 * a task event.
 */
package com.el.edp.bpm.support.service.runtime.model;

import com.el.edp.bpm.support.service.EdpBpmUtil;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import org.camunda.bpm.engine.delegate.DelegateTask;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class EdpActTaskDelegateAssigner implements EdpActTaskAssigner {

    private final DelegateTask task;

    @Override
    public void setAssignee(long userId) {
        task.setAssignee(EdpBpmUtil.toStringId(userId));
    }

    @Override
    public void addCandidateUser(long userId) {
        task.addCandidateUser(EdpBpmUtil.toStringId(userId));
    }

    public static EdpActTaskDelegateAssigner of(final DelegateTask task) {
        return new EdpActTaskDelegateAssigner(task);
    }
}
