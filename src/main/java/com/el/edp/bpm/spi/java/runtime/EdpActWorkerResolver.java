/*
 * Contract for choosing who handles tasks of the processes it supports: resolving the business
 * document, a direct assignee, candidate users, and the combined assignment.
 */
package com.el.edp.bpm.spi.java.runtime;

import com.el.edp.bpm.api.java.runtime.model.EdpActDocView;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcView;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskView;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssignment;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * 流程处理人识别策略
 */
public interface EdpActWorkerResolver {

  /**
   * 是否支持定义的流程
   */
  boolean supports(EdpActProcView proc);

  /**
   * Empty Optional when the id matches no document; the resolve methods below accept a null
   * document.
   */
  Optional<? extends EdpActDocView> resolveDocument(long docId);

  Optional<Long> resolveAssignee(EdpActTaskView task, @Nullable EdpActDocView doc);

  Set<Long> resolveCandidates(EdpActTaskView task, @Nullable EdpActDocView doc);

  EdpActTaskAssignment resolveAssignment(EdpActTaskView task, @Nullable EdpActDocView doc);
}
