/*
 * Provides the administrative process endpoints under /eds/ops/act. Search, trace logs and BPMN
 * download make the same query-service calls as EdpActInfoApi, and cancellation goes to the
 * process service. Unlike the user-facing task lists, no query field is overwritten here, so the
 * search runs with exactly the filters the caller binds, assignee included.
 */
package com.el.edp.bpm.api.rest;

import com.el.core.domain.PagingResult;
import com.el.edp.bpm.api.java.runtime.EdpActProcService;
import com.el.edp.bpm.api.java.runtime.EdpActQueryService;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcListView;
import com.el.edp.bpm.api.java.runtime.model.EdpActResultView;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "[BPM-OPS] 流程实例管理")
@RestController
@RequestMapping("/eds/ops/act")
@RequiredArgsConstructor
@Slf4j
public class EdpActProcOps {

    private final EdpActQueryService actQueryService;
    private final EdpActProcService actProcService;

    @ApiOperation("流程检索")
    @GetMapping("/procs")
    PagingResult<? extends EdpActProcListView> findProcesses(EdpActProcQuery query) {
        return actQueryService.findProcesses(query);
    }

    @ApiOperation("工作日志")
    @GetMapping("/procs/{id}/logs")
    List<? extends EdpActResultView> getTraceLogs(@PathVariable("id") String procId) {
        return actQueryService.getTraceLogs(procId);
    }

    @ApiOperation("流程模型")
    @GetMapping("/procs/{id}/bpmn")
    void getProcessModel(@PathVariable("id") String procId, HttpServletResponse response) throws IOException {
        // The header must come first, because the copy below writes straight to the servlet output
        // stream, and headers are fixed once the body starts.
        response.setContentType("application/xml; charset=UTF-8");
        try (InputStream input = actQueryService.getProcessModel(procId);
             ServletOutputStream output = response.getOutputStream()) {
            // The copy streams the model through to the response, and both streams close when the
            // try block exits, including on an exception.
            IOUtils.copy(input, output);
        }
    }

    @ApiOperation("流程取消")
    @DeleteMapping("/procs/{id}")
    void cancelProcess(@PathVariable("id") String procId) {
        // A DELETE on a process id hands cancellation to the process service, so any failure comes
        // from that call.
        actProcService.cancelProcess(procId);
    }

}
