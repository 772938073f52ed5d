package com.el.edp.cds.support.cns;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's name sources (com.el.edp.cds): the names of codes from the directory
 * in the settings edp.cds.names, by source (edp.iam.user: user id to user name).
 */
@Component
@ConfigurationProperties("edp.cds")
public class EdpNameSourceManager {

    @Setter
    private Map<String, Map<String, String>> names = new HashMap<>();

    /**
     * The name of each code that the source knows; unknown codes are left out.
     */
    public Map<String, String> resolveNames(String source, Collection<String> codes) {
        Map<String, String> sourceNames = names.getOrDefault(source, Map.of());
        return codes.stream()
                .filter(sourceNames::containsKey)
                .collect(Collectors.toMap(Function.identity(), sourceNames::get));
    }

}
