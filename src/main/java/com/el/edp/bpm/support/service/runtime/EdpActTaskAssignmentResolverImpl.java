/*
 * Picks the worker resolver for a task's process and lets it turn the task and its document into
 * an assignment. Injected resolvers are tried in list order, and the first whose supports accepts
 * the process is used. The built-in default resolver is used when none match or none are
 * registered.
 */
package com.el.edp.bpm.support.service.runtime;

import com.el.edp.bpm.api.java.runtime.EdpActTaskAssignmentResolver;
import com.el.edp.bpm.api.java.runtime.model.EdpActDocView;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcView;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskView;
import com.el.edp.bpm.spi.java.runtime.EdpActWorkerResolver;
import com.el.edp.bpm.support.service.runtime.model.EdpActTaskAssignment;

import java.util.Collections;
import java.util.List;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Service;

/**
 * ACT任务指派解析器.
 */
@Slf4j
@Service
public class EdpActTaskAssignmentResolverImpl implements EdpActTaskAssignmentResolver {

  /**
   * The injection is optional: with no resolver beans the empty list stays, and every process
   * falls through to the default.
   */
  @Autowired(required = false)
  private List<EdpActWorkerResolver> resolvers = Collections.emptyList();

  @Setter
  private EdpActDefaultWorkerResolver defaultResolver = new EdpActDefaultWorkerResolver();

  /**
   * The default resolver stays out of the resolver list, yet Spring injects its collaborators.
   */
  @Autowired
  void injectDefaultResolver(AutowireCapableBeanFactory beanFactory) {
    // This runs once at injection time, so a default swapped in through the setter afterwards is
    // not autowired by it.
    beanFactory.autowireBean(defaultResolver);
  }

  private EdpActWorkerResolver getResolver(EdpActProcView proc) {
    return resolvers.stream()
        .filter(r -> r.supports(proc))
        .findFirst()
        .orElse(defaultResolver);
  }

  @Override
  public EdpActTaskAssignment resolveAssignment(EdpActTaskView task, long docId) {
    EdpActProcView proc = task.getProc();
    EdpActWorkerResolver resolver = getResolver(proc);

    // A document the resolver cannot find is handed on as null, so resolveAssignment receives a
    // null document in that case.
    EdpActDocView doc = resolver.resolveDocument(docId).orElse(null);

    return resolver.resolveAssignment(task, doc);
  }

}
