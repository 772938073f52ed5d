package com.el.edp.bpm.spi.java.runtime;

import com.el.edp.bpm.api.java.repository.model.EdpBpmWork;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskListView;

import java.util.Set;

import lombok.Value;

/**
 * A task that its workers have to do (TO) or to read (CC).
 */
@Value(staticConstructor = "of")
public class EdpActTodo {

    EdpActTaskListView task;

    EdpBpmWork.WorkType workType;

    Set<Long> workers;
}
