package com.el.edp.bpm.support.mapper.entity;

import com.el.edp.bpm.api.java.repository.model.EdpBpmTaskDefView;

import lombok.Data;

/**
 * One row of PS_BPM_TASK_DEF; its code is its key.
 */
@Data
public class EdpBpmTaskDefEntity implements EdpBpmTaskDefView {
    private String defId;
    private Long id;
    private String key;
    private String name;
    private boolean builtIn;

    @Override
    public String getCode() {
        return key;
    }
}
