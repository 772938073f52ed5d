/*
 * Immutable pair of task-name and worker-name summary strings, built through the static of
 * factory.
 */
package com.el.edp.bpm.support.mapper.view;

import io.swagger.annotations.ApiModelProperty;
import lombok.Value;

@Value(staticConstructor = "of")
public class EdpActProcListTask {
    @ApiModelProperty("任务信息")
    String taskNames;

    @ApiModelProperty("处理人信息")
    String workerNames;
}
