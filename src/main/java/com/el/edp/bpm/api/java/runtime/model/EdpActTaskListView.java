/*
 * Process list row narrowed to one task, adding the task ID to the inherited process fields.
 */
package com.el.edp.bpm.api.java.runtime.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel("任务列表视图")
public interface EdpActTaskListView extends EdpActProcListView {

    @ApiModelProperty("任务ID")
    String getTaskId();
}
