/*
 * Outcome of handling one process task, where a null worker or result means the task is still in
 * progress.
 */
package com.el.edp.bpm.api.java.runtime.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Optional;

@ApiModel("流程任务处理结果")
public interface EdpActResult {

    @ApiModelProperty("任务ID")
    String getTaskId();

    @ApiModelProperty("处理人ID(空表示处理中)")
    Long getWorker();

    @ApiModelProperty("处理结果(空表示处理中)")
    String getResult();

    @ApiModelProperty("处理意见")
    String getRemark();

    @ApiModelProperty("流转意见")
    default Optional<String> getBranch() {
        return Optional.empty();
    }
}
