/*
 * Paging query for process definitions, filtered by fuzzy key and name matches and, by default,
 * limited to each definition's latest version.
 */
package com.el.edp.bpm.api.rest;

import com.el.core.domain.PagingQuery;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ApiModel("流程定义查询条件")
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class EdpBpmProcDefQuery extends PagingQuery {

  /**
   * The initializer makes an omitted parameter mean true.
   */
  @ApiModelProperty("是否只获取最新版本？(默认：是)")
  private boolean latest = true;

  @ApiModelProperty("模糊匹配流程类型")
  private String keyLike;

  @ApiModelProperty("模糊匹配流程名称")
  private String nameLike;

}
