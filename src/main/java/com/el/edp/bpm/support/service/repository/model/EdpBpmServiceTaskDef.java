package com.el.edp.bpm.support.service.repository.model;

import lombok.Value;

/**
 * A service task of a process model and the external task topic it publishes to.
 */
@Value(staticConstructor = "of")
public class EdpBpmServiceTaskDef {

    String key;

    String name;

    String topic;
}
