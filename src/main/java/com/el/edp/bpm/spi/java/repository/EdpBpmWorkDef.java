/*
 * Immutable pairing of a task definition id with a work type; the two factories build the TO and
 * CC variants for one task definition.
 */
package com.el.edp.bpm.spi.java.repository;

import com.el.edp.bpm.api.java.repository.model.EdpBpmWork;

import lombok.Value;

/**
 * 流程工作信息定义
 */
@Value
public class EdpBpmWorkDef implements EdpBpmWork {

  public static EdpBpmWorkDef to(long taskDefId) {
    return new EdpBpmWorkDef(taskDefId, WorkType.TO);
  }

  public static EdpBpmWorkDef cc(long taskDefId) {
    return new EdpBpmWorkDef(taskDefId, WorkType.CC);
  }

  long taskDefId;

  WorkType workType;
}
