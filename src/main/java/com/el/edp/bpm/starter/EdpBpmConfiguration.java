/*
 * Spring configuration that activates the workflow module. It scans the module's components and
 * MyBatis mappers and provides a default view-definition resolver only when the application
 * defines none. It also registers a Camunda engine plugin, which appends a post-parse BPMN
 * listener during engine pre-initialization, so user tasks parsed afterwards carry the module's
 * create and complete task listeners.
 */
package com.el.edp.bpm.starter;

import com.el.edp.bpm.api.rest.EdpActInfoApi;
import com.el.edp.bpm.spi.java.repository.EdpBpmViewDefResolver;
import com.el.edp.bpm.support.mapper.EdpActProcMapper;
import com.el.edp.bpm.support.mapper.EdpBpmViewDefMapper;
import com.el.edp.bpm.support.service.EdpBpmUtil;
import com.el.edp.bpm.support.service.repository.EdpBpmDefaultViewDefResolver;
import com.el.edp.bpm.support.service.runtime.event.EdpActTaskCompleteListener;
import com.el.edp.bpm.support.service.runtime.event.EdpActTaskCreateListener;

import java.util.ArrayList;

import lombok.extern.slf4j.Slf4j;
import org.camunda.bpm.engine.delegate.TaskListener;
import org.camunda.bpm.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.camunda.bpm.engine.impl.bpmn.parser.AbstractBpmnParseListener;
import org.camunda.bpm.engine.impl.cfg.AbstractProcessEnginePlugin;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.camunda.bpm.engine.impl.cfg.ProcessEnginePlugin;
import org.camunda.bpm.engine.impl.pvm.process.ActivityImpl;
import org.camunda.bpm.engine.impl.pvm.process.ScopeImpl;
import org.camunda.bpm.engine.impl.task.TaskDefinition;
import org.camunda.bpm.engine.impl.util.xml.Element;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/**
 * Component scanning starts at the packages of EdpBpmUtil and EdpActInfoApi; mapper scanning
 * starts at the package of EdpActProcMapper.
 */
@ComponentScan(basePackageClasses = {EdpBpmUtil.class, EdpActInfoApi.class})
@MapperScan(basePackageClasses = EdpActProcMapper.class)
@Configuration
@Slf4j
@SuppressWarnings("PMD.CommentRequired")
public class EdpBpmConfiguration {

  // Default only: any EdpBpmViewDefResolver bean defined by the application replaces this one,
  // which is how candidate selection is customised.
  @Bean
  @ConditionalOnMissingBean(EdpBpmViewDefResolver.class)
  EdpBpmViewDefResolver edpBpmDefaultViewDefResolver(EdpBpmViewDefMapper bpmViewDefMapper) {
    log.info("[EDP-BPM] edpBpmDefaultViewConfResolver");

    return new EdpBpmDefaultViewDefResolver(bpmViewDefMapper);
  }

  /**
   * Attaches the module's task listeners to every user task of every deployed process. The engine
   * comes before the services that the listeners use, so they are reached lazily.
   */
  @Bean
  ProcessEnginePlugin edpBpmTaskListenerPlugin(@Lazy EdpActTaskCreateListener taskCreateListener,
      @Lazy EdpActTaskCompleteListener taskCompleteListener) {
    return new AbstractProcessEnginePlugin() {
      @Override
      public void preInit(ProcessEngineConfigurationImpl configuration) {
        // The list may still be null at pre-init. Creating it first keeps add from throwing, while
        // an existing list keeps the listeners already registered.
        if (configuration.getCustomPostBPMNParseListeners() == null) {
          configuration.setCustomPostBPMNParseListeners(new ArrayList<>());
        }
        // Post-parse listeners run after the engine's own parsing of each element, so the
        // user-task activity already has its behaviour set when parseUserTask is called.
        configuration.getCustomPostBPMNParseListeners().add(new AbstractBpmnParseListener() {
          @Override
          public void parseUserTask(Element userTaskElement, ScopeImpl scope, ActivityImpl activity) {
            // The cast expects a UserTaskActivityBehavior; any other behaviour on a user task
            // would raise ClassCastException while the process is being deployed.
            TaskDefinition taskDefinition =
                ((UserTaskActivityBehavior) activity.getActivityBehavior()).getTaskDefinition();
            // The same listener instances are added to every task definition. The @Lazy proxies
            // resolve the real beans only when a task is first created or completed.
            taskDefinition.addTaskListener(TaskListener.EVENTNAME_CREATE, taskCreateListener);
            taskDefinition.addTaskListener(TaskListener.EVENTNAME_COMPLETE, taskCompleteListener);
          }
        });
      }
    };
  }

}
