package com.el.edp.bpm.spi.java.repository;

import com.el.edp.bpm.api.java.runtime.model.EdpActDocView;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskView;

import java.util.List;
import java.util.Optional;

/**
 * 解析流程待办工单视图配置的实现接口. <br>
 * 待办任务有多个视图候选时，允许重定义 {@link #resolveViewDef(List)} 方法以实现自定义逻辑.
 */
public interface EdpBpmViewDefResolver {

  /**
   * 查找任务的视图配置候选列表.
   *
   * @return 有序列表:
   * <li>空列表 : 未查找到
   * <li>单个元素 : 找到唯一定义.
   * <li>多个元素 : 找到多个候选.
   */
  List<String> findViewDefIds(
      EdpActTaskView task, EdpActDocView document);

  /**
   * 从候选列表中挑选定制的界面定义.
   */
  Optional<String> resolveViewDef(List<String> viewDefIds);

  /**
   * 任务查找界面.
   */
  default Optional<String> resolveViewDef(EdpActTaskView task, EdpActDocView doc) {
    // The candidate list is always looked up first, so an empty list also reaches
    // resolveViewDef(List), which must handle it.
    return this.resolveViewDef(findViewDefIds(task, doc));
  }
}
