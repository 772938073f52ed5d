/*
 * Request body for closing a process fault: the task id of the fault and a remark kept with the
 * closed fault.
 */
package com.el.edp.bpm.api.rest;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("关闭流程故障参数")
@Data
public class EdpActFaultClosePayload {

    @ApiModelProperty("任务ID")
    private String taskId;

    @ApiModelProperty("处理意见")
    private String remark;

}
