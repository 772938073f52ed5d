package com.el.edp.cds.support.org;

import com.el.edp.cds.support.cns.EdpNameSourceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the platform's crowd (com.el.edp.cds): a source of members and the codes of its
 * members, e.g. {"source": "edp.iam.user", "members": ["2", "3"]}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EdpOrgCrowd {

    /**
     * Nobody.
     */
    public static final EdpOrgCrowd DEFAULT = EdpOrgCrowd.of(null, Collections.emptySet());

    @NotBlank
    private String source;

    private Set<String> members = new HashSet<>();

    /**
     * The members' names, once resolveNames has run.
     */
    private Map<String, String> names;

    public static EdpOrgCrowd of(String source, Set<String> members) {
        return new EdpOrgCrowd(source, members, null);
    }

    public void join(String member) {
        members.add(member);
    }

    public void resolveNames(EdpNameSourceManager nameSourceManager) {
        names = nameSourceManager.resolveNames(source, members);
    }

}
