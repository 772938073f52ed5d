/*
 * Immutable description of one user task of a process model, built only through the of factory
 * because the constructor is private. Lombok generates the getters and toString, and equality and
 * hash code use the key alone, so two definitions with the same key but different names or
 * candidates compare equal. getCode exposes the key as the definition's code.
 */
package com.el.edp.bpm.support.service.repository.model;

import com.el.edp.cds.spi.java.EdpCdsDef;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(of = "key")
public class EdpBpmTaskDef implements EdpCdsDef {

    /**
     * Shared element type name, not per-instance state.
     */
    public static final String BPMN_MODEL_ELEM_TYPE = "userTask";

    private final String key;

    private final String name;

    private final String assignee;

    private final String candidateUsers;

    private final String candidateRoles;

    public String getCode() {
        return this.key;
    }

    private EdpBpmTaskDef(final String key,
                          final String name,
                          final String assignee,
                          final String candidateUsers,
                          final String candidateRoles) {
        this.key = key;
        this.name = name;
        this.assignee = assignee;
        this.candidateUsers = candidateUsers;
        this.candidateRoles = candidateRoles;
    }

    public static EdpBpmTaskDef of(final String key,
                                   final String name,
                                   final String assignee,
                                   final String candidateUsers,
                                   final String candidateRoles) {
        return new EdpBpmTaskDef(key, name, assignee, candidateUsers, candidateRoles);
    }

}
