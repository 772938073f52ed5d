/*
 * Query filter for tasks that carries every process filter inherited from its parent and adds one
 * flag for whether the task is already done.
 */
package com.el.edp.bpm.api.rest;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ApiModel("任务查询条件")
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class EdpActTaskQuery extends EdpActProcQuery {

  /**
   * Being a primitive, an omitted request value binds as false.
   */
  @ApiModelProperty("任务状况(是否已办)")
  private boolean taskDone;

}
