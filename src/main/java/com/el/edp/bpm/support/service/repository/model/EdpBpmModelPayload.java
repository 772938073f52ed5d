package com.el.edp.bpm.support.service.repository.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The editing model of a process: its BPMN XML kept under a procId.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class EdpBpmModelPayload {

    private String procId;

    private String modelXml;
}
