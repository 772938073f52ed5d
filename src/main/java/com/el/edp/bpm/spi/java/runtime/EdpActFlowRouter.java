package com.el.edp.bpm.spi.java.runtime;

import com.el.edp.bpm.api.java.runtime.model.EdpActResult;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskView;
import com.google.common.base.Supplier;

public interface EdpActFlowRouter {

  /**
   * By default the branch variable is named after the task key.
   */
  default String getBranchName(String taskKey) {
    return taskKey;
  }

  String getInitiatorResult();

  /**
   * 根据任务及处理结果决定流程走向.
   *
   * @param task   当前任务
   * @param result 处理结果
   * @return 流程路由, 见 {@link EdpActFlowRoute#toFlowVariables(String)}
   */
  EdpActFlowRoute evaluate(Supplier<? extends EdpActTaskView> task, EdpActResult result);

}
