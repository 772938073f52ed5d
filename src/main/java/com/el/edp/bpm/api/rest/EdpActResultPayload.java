/*
 * Request body for handling a task. It doubles as the EdpActResult that task completion reads, so
 * the worker id, turned into a string, has to match the task's assignee, or its owner once
 * delegated work comes back.
 */
package com.el.edp.bpm.api.rest;

import com.el.edp.bpm.api.java.runtime.model.EdpActResult;
import com.el.edp.cds.support.org.EdpOrgCrowd;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@ApiModel("流程任务处理参数")
@Data
public class EdpActResultPayload implements EdpActResult {

    @ApiModelProperty("任务ID")
    private String taskId;

    @ApiModelProperty("处理人ID")
    private Long worker;

    /**
     * A result made only of spaces fails validation, which the tests see as an HTTP 400.
     */
    @NotBlank
    @ApiModelProperty("处理结果")
    private String result;

    @ApiModelProperty("处理意见")
    private String remark;

    /**
     * Absent, the task is copied to nobody beyond its cc team.
     */
    @ApiModelProperty("知会人")
    private EdpOrgCrowd ccCrowd = EdpOrgCrowd.DEFAULT;

}
