/*
 * Provides GET endpoints under /eds/api/act for the signed-in user: process search, trace logs,
 * the BPMN model as raw XML, and the user's pending tasks, handled tasks and unread carbon-copy
 * notices. The task lists take the user id from the principal service and set their status flags
 * on the server, which replaces whatever the request bound into those fields. Every endpoint
 * delegates to the query service.
 */
package com.el.edp.bpm.api.rest;

import com.el.core.domain.PagingQuery;
import com.el.core.domain.PagingResult;
import com.el.edp.bpm.api.java.runtime.EdpActQueryService;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcListView;
import com.el.edp.bpm.api.java.runtime.model.EdpActResultView;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskListView;
import com.el.edp.iam.api.java.EdpIamPrincipalService;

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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "[BPM-API] 流程信息服务")
@RestController
@RequestMapping("/eds/api/act")
@RequiredArgsConstructor
@Slf4j
public class EdpActInfoApi {

    private final EdpIamPrincipalService iamPrincipalService;
    private final EdpActQueryService actQueryService;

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
        // The content type is set before any body byte is copied, because headers cannot change
        // once the output stream starts writing.
        response.setContentType("application/xml; charset=UTF-8");
        // The try-with-resources block closes both the model stream and the servlet output, even
        // when the copy fails partway through.
        try (InputStream input = actQueryService.getProcessModel(procId);
             ServletOutputStream output = response.getOutputStream()) {
            IOUtils.copy(input, output);
        }
    }

    @ApiOperation("我的待办")
    @GetMapping("/todo_tasks")
    PagingResult<? extends EdpActTaskListView> findTodoTasks(EdpActTaskQuery query) {
        query.setAssignee(iamPrincipalService.getId());
        // Both status flags are forced for the pending list: done is false and taskDone is false,
        // whatever the request carried.
        query.setDone(false);
        query.setTaskDone(false);
        return actQueryService.findTasks(query);
    }

    @ApiOperation("我的已办")
    @GetMapping("/done_tasks")
    PagingResult<? extends EdpActTaskListView> findDoneTasks(EdpActTaskQuery query) {
        query.setAssignee(iamPrincipalService.getId());
        query.setDone(null);
        query.setTaskDone(true);
        return actQueryService.findTasks(query);
    }

    @ApiOperation("我的知会")
    @GetMapping("/unread_ccs")
    PagingResult<? extends EdpActTaskListView> getUnreadCc(PagingQuery paging) {
        // Unread copies take only plain paging; the current user's id is passed as its own
        // argument instead of inside a query object.
        return actQueryService.getUnreadCcs(iamPrincipalService.getId(), paging);
    }

}
