package com.el.edp.bpm.support.service.runtime.model;

import java.util.Collections;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * a resolved assignment for act task.
 */
@Data
@AllArgsConstructor(staticName = "of")
public final class EdpActTaskAssignment {

    /**
     * the resolved assignee, or null if assignee cannot be resolved.
     */
    private final Long assignee;

    /**
     * the resolved candidates, or empty if nobody can be specified as a candidate.
     */
    private final Set<Long> candidates;

    public boolean isAssigneeResolved() {
        return assignee != null;
    }

    /**
     * True when there is an assignee or at least one candidate; candidates must be non-null, or
     * this throws.
     */
    public boolean isAssigned() {
        return assignee != null || !candidates.isEmpty();
    }

    /**
     * An assignee-only result carries an empty, immutable candidate set.
     */
    public static EdpActTaskAssignment assigneeResolved(long assignee) {
        return EdpActTaskAssignment.of(assignee, Collections.emptySet());
    }

    public static EdpActTaskAssignment candidatesResolved(Set<Long> candidates) {
        return EdpActTaskAssignment.of(null, candidates);
    }
}
