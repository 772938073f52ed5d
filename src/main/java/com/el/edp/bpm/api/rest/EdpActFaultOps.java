/*
 * Provides the process-fault operations under /eds/ops/act: a paged fault listing and the closing
 * of the fault tied to one task. Both endpoints hand off to the injected fault service. Closing
 * first asks that service whether a fault exists for the task and rejects the request if not, then
 * puts the path id into the body before delegating.
 */
package com.el.edp.bpm.api.rest;

import com.el.core.domain.PagingResult;
import com.el.edp.bpm.api.java.runtime.EdpActFaultService;
import com.el.edp.bpm.api.java.runtime.model.EdpActFault;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "[BPM-OPS] 流程故障管理")
@RestController
@RequestMapping("/eds/ops/act")
@RequiredArgsConstructor
@Slf4j
public class EdpActFaultOps {

    private final EdpActFaultService actFaultService;

    @ApiOperation("流程故障")
    @GetMapping("/faults")
    public PagingResult<EdpActFault> findFaults(EdpActFaultQuery query) {
        return actFaultService.findFaults(query);
    }

    @ApiOperation("关闭故障(taskId)")
    @PostMapping("/faults/{id}")
    public void closeTaskAssignmentFault(@PathVariable("id") String taskId, @RequestBody EdpActFaultClosePayload payload) {
        // 校验 taskId !!!
        if (!actFaultService.faultExists(taskId)) {
            // An unknown task id stops here with IllegalArgumentException, so
            // checkAndCloseTaskAssignmentFault is reached only for ids the service reports as
            // having a fault.
            throw new IllegalArgumentException("[EDP-BPM] No fault about task: " + taskId);
        }
        // The path id replaces any taskId sent in the body, so the URL alone decides which task's
        // fault is closed.
        payload.setTaskId(taskId);
        actFaultService.checkAndCloseTaskAssignmentFault(payload);
    }

}
