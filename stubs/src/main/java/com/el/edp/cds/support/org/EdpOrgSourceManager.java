package com.el.edp.cds.support.org;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's organization sources (com.el.edp.cds): the users of a crowd. Members
 * of the source edp.iam.user are user ids; a member of any other source stands for the user ids
 * that the settings edp.cds.groups list under it.
 */
@Component
@ConfigurationProperties("edp.cds")
public class EdpOrgSourceManager {

    public static final String USER_SOURCE = "edp.iam.user";

    @Setter
    private Map<String, Set<Long>> groups = new HashMap<>();

    public Set<Long> resolveUsers(EdpOrgCrowd crowd) {
        if (USER_SOURCE.equals(crowd.getSource())) {
            return crowd.getMembers().stream().map(Long::valueOf).collect(Collectors.toSet());
        }
        return crowd.getMembers().stream()
                .flatMap(member -> groups.getOrDefault(member, Set.of()).stream())
                .collect(Collectors.toSet());
    }

}
