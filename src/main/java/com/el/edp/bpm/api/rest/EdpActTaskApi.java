/*
 * Provides the endpoints through which the signed-in user acts on workflow under /eds/api/act:
 * cancelling a process, completing a task with a validated result body, and marking a carbon-copy
 * task as read. Where a user id is needed it comes from the principal service, not the request.
 * The path id is copied into the payload before delegation.
 */
package com.el.edp.bpm.api.rest;

import com.el.edp.bpm.api.java.runtime.EdpActProcService;
import com.el.edp.bpm.api.java.runtime.EdpActTaskService;
import com.el.edp.iam.api.java.EdpIamPrincipalService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "[BPM-API] 流程处理服务")
@RestController
@RequestMapping("/eds/api/act")
@RequiredArgsConstructor
@Slf4j
public class EdpActTaskApi {

    private final EdpIamPrincipalService iamPrincipalService;
    private final EdpActProcService actProcService;
    private final EdpActTaskService actTaskService;

    @ApiOperation("流程取消(procId)")
    @DeleteMapping("/procs/{id}")
    void cancelProcess(@PathVariable("id") String procId) {
        actProcService.cancelProcess(procId);
    }

    @ApiOperation("完成流程任务(taskId)")
    @PostMapping("/tasks/{id}")
    void completeTask(@PathVariable("id") String taskId, @Valid @RequestBody EdpActResultPayload payload) {
        // The path id and the current user replace the body's taskId and worker, so the body's
        // values for these never reach the service.
        payload.setTaskId(taskId);
        payload.setWorker(iamPrincipalService.getId());
        // The cc crowd is read from the same payload and passed as a second argument beside it.
        actTaskService.completeTask(payload, payload.getCcCrowd());
    }

    @ApiOperation("完成知会任务(taskId)")
    @PostMapping("/ccs/{id}")
    void completeCcTask(@PathVariable("id") String taskId) {
        // Completes the carbon-copy task as the current user; unlike completeTask, there is no
        // request body.
        actTaskService.completeCcTask(taskId, iamPrincipalService.getId());
    }

}
