/*
 * Row view of a deployed process definition. It is filled as a bean or copied from an engine
 * ProcessDefinition through of, and it reports the definition key as its code.
 */
package com.el.edp.bpm.support.mapper.entity;

import com.el.edp.bpm.api.java.repository.model.EdpBpmProcDefView;

import java.time.Instant;

import lombok.Data;
import org.camunda.bpm.engine.repository.ProcessDefinition;

/**
 * A deployed process definition; its code is its key.
 */
@Data
public class EdpBpmProcDefEntity implements EdpBpmProcDefView {

    private String key;
    private String name;
    private String id;
    private int version;
    private String versionTag;
    private String deployId;
    private String deployName;
    private Instant deployTime;

    @Override
    public String getCode() {
        return key;
    }

    /**
     * Copies the key, name, id, version, version tag and deployment id. deployName and deployTime
     * are not set here and stay null unless a caller fills them afterwards.
     */
    public static EdpBpmProcDefEntity of(ProcessDefinition def) {
        var entity = new EdpBpmProcDefEntity();
        entity.key = def.getKey();
        entity.name = def.getName();
        entity.id = def.getId();
        entity.version = def.getVersion();
        entity.versionTag = def.getVersionTag();
        entity.deployId = def.getDeploymentId();
        return entity;
    }
}
