/*
 * Strategy that recognizes a process's first task by its key; by default, built-in assignment uses
 * that same test.
 */
package com.el.edp.bpm.spi.java.repository;

/**
 * 流程相关任务自动识别实现接口
 */
public interface EdpBpmTaskRecognizer {

  /**
   * 是否为流程第一个任务
   */
  boolean isInitialTask(String taskKey);

  /**
   * 是否内置流程分配策略. 默认与是否为流程第一个任务一致.
   */
  default boolean isAssignmentBuiltIn(String taskKey) {
    return isInitialTask(taskKey);
  }

}
