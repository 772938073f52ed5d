package com.el.edp.bpm.support.mapper.view;

import lombok.Data;

/**
 * One row of the engine's task history: its id, definition key and name.
 */
@Data
public class EdpActTask {
    private String taskId;
    private String taskKey;
    private String taskName;
}
