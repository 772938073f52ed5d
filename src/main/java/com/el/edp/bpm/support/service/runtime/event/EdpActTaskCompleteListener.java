/*
 * A Spring-managed Camunda task listener whose notify callback takes no action on the delegate
 * task it receives, so attaching it to a task event changes nothing.
 */
package com.el.edp.bpm.support.service.runtime.event;

import lombok.RequiredArgsConstructor;
import org.camunda.bpm.engine.delegate.DelegateTask;
import org.camunda.bpm.engine.delegate.TaskListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class EdpActTaskCompleteListener implements TaskListener {

    private static final Logger log = LoggerFactory.getLogger(EdpActTaskCompleteListener.class);

    @Override
    public void notify(DelegateTask delegateTask) {
    }
}
