package com.el.edp.bpm.support.mapper.view;

import lombok.Data;

/**
 * An unread copy: the engine task id and its process id.
 */
@Data
public class EdpActCcTask {
    private String id;
    private String procId;
}
