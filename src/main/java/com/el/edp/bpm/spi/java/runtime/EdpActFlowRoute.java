/*
 * Routing decision for a process step. A non-null branch value becomes one flow variable keyed by
 * a caller-supplied name; a plain pass produces no variables.
 */
package com.el.edp.bpm.spi.java.runtime;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PROTECTED)
public class EdpActFlowRoute {

  private final Serializable branch;

  /**
   * For example, forward() with branch name "approve" yields {approve=true}, and fork("x") yields
   * {approve="x"}. pass() yields empty, so no variable is set.
   */
  public Optional<Map<String, Object>> toFlowVariables(String branchName) {
    return Optional
        .ofNullable(branch)
        .map(b -> Collections.singletonMap(branchName, b));
  }

  public static EdpActFlowRoute pass() {
    return new EdpActFlowRoute(null);
  }

  public static EdpActFlowRoute forward() {
    return new EdpActFlowRoute(true);
  }

  public static EdpActFlowRoute backward() {
    return new EdpActFlowRoute(false);
  }

  public static EdpActFlowRoute fork(String branch) {
    return new EdpActFlowRoute(branch);
  }
}
