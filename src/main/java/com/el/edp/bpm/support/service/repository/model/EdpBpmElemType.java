package com.el.edp.bpm.support.service.repository.model;

import lombok.Value;

/**
 * A flow element of a process model and its BPMN element type (e.g. userTask).
 */
@Value(staticConstructor = "of")
public class EdpBpmElemType {

    String key;

    String type;
}
