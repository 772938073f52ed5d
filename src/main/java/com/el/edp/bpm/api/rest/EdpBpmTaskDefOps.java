/*
 * REST endpoints for the task definitions of one process definition and for the worker teams
 * attached to each task. Team endpoints first look up the task definition from defId and taskKey,
 * then key the team by that definition's own id, wrapped as to (pending work) or cc (notification
 * work). Every read resolves display names on the result through the name source manager before it
 * is returned. Only the to-setter refuses built-in tasks; the cc-setter has no such check.
 */
package com.el.edp.bpm.api.rest;

import com.el.edp.bpm.api.java.repository.EdpBpmTaskDefService;
import com.el.edp.bpm.api.java.repository.EdpBpmWorkerService;
import com.el.edp.bpm.api.java.repository.model.EdpBpmProcAssignment;
import com.el.edp.bpm.api.java.repository.model.EdpBpmTaskDefView;
import com.el.edp.bpm.spi.java.repository.EdpBpmWorkDef;
import com.el.edp.cds.support.cns.EdpNameSourceManager;
import com.el.edp.cds.support.org.EdpOrgCrowd;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "[BPM-OPS] 流程定义管理")
@RequestMapping("/eds/ops/bpm")
@RequiredArgsConstructor
public class EdpBpmTaskDefOps {

  private static final Logger log = LoggerFactory.getLogger(EdpBpmTaskDefOps.class);

  private final EdpNameSourceManager nameSourceManager;

  private final EdpBpmTaskDefService bpmTaskDefService;
  private final EdpBpmWorkerService bpmWorkerService;

  @ApiOperation("获取流程任务定义列表(defId)")
  @GetMapping("/defs/{id}/tasks")
  EdpBpmProcAssignment getProcessAssignments(@PathVariable("id") final String defId) {
    // resolveNames is called for its effect on this object, which is then returned, so the
    // response carries names as well as ids.
    final EdpBpmProcAssignment assignment = this.bpmTaskDefService.getProcessAssignment(defId);
    assignment.resolveNames(this.nameSourceManager);

    return assignment;
  }

  @ApiOperation("安排指定待办任务的工作(defId,taskKey)")
  @PutMapping("/defs/{id}/tasks/{taskKey}/to")
  void setToWorkers(@PathVariable("id") final String defId,
      @PathVariable String taskKey, @Valid @RequestBody EdpOrgCrowd payload) {
    // The lookup turns the external defId plus taskKey into the task definition id that worker
    // teams are stored under.
    final EdpBpmTaskDefView taskDef = this.bpmTaskDefService.getTaskDef(defId, taskKey);
    // Built-in tasks already have a fixed assignment, so replacing their pending-work team is
    // rejected before anything is written.
    if (taskDef.isBuiltIn()) {
      throw new IllegalArgumentException(
          "[EDP-BPM] Assignment of the task has been ready: " + taskKey);
    }

    // The payload has already passed bean validation through @Valid, and EdpBpmWorkDef.to selects
    // the pending-work slot of this task.
    this.bpmWorkerService.setWorkTeam(EdpBpmWorkDef.to(taskDef.getId()), payload);
  }

  @ApiOperation("指定待办任务的工作安排(defId,taskKey)")
  @GetMapping("/defs/{id}/tasks/{taskKey}/to")
  EdpOrgCrowd getToWorkers(@PathVariable("id") final String defId, @PathVariable String taskKey) {
    final EdpBpmTaskDefView taskDef = this.bpmTaskDefService.getTaskDef(defId, taskKey);

    // Reads the same to slot that setToWorkers writes, so a PUT followed by a GET returns the
    // saved crowd with names filled in.
    final EdpOrgCrowd team = this.bpmWorkerService.getWorkTeam(EdpBpmWorkDef.to(taskDef.getId()));
    team.resolveNames(this.nameSourceManager);

    return team;
  }

  @ApiOperation("安排指定知会任务的工作(defId,taskKey)")
  @PutMapping("/defs/{id}/tasks/{taskKey}/cc")
  void setCcWorkers(@PathVariable("id") final String defId,
      @PathVariable String taskKey, @Valid @RequestBody EdpOrgCrowd payload) {
    // Unlike setToWorkers, built-in tasks are not checked here, so their cc team can always be
    // set.
    final EdpBpmTaskDefView taskDef = this.bpmTaskDefService.getTaskDef(defId, taskKey);
    this.bpmWorkerService.setWorkTeam(EdpBpmWorkDef.cc(taskDef.getId()), payload);
  }

  @ApiOperation("指定知会任务的工作安排(defId,taskKey)")
  @GetMapping("/defs/{id}/tasks/{taskKey}/cc")
  EdpOrgCrowd getCcWorkers(@PathVariable("id") final String defId, @PathVariable String taskKey) {
    final EdpBpmTaskDefView taskDef = this.bpmTaskDefService.getTaskDef(defId, taskKey);

    // EdpBpmWorkDef.cc addresses a different slot from to for the same task id, so the two teams
    // are stored apart.
    final EdpOrgCrowd team = this.bpmWorkerService.getWorkTeam(EdpBpmWorkDef.cc(taskDef.getId()));
    team.resolveNames(this.nameSourceManager);

    return team;
  }

}
