/*
 * Filter criteria for process search, bound from request parameters or built with the Lombok
 * builder, on top of the inherited paging fields. The builder covers only the fields declared
 * here, not the paging ones from PagingQuery.
 */
package com.el.edp.bpm.api.rest;

import com.el.core.domain.PagingQuery;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ApiModel("流程查询条件")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class EdpActProcQuery extends PagingQuery {

    /**
     * This is a primitive long, so it holds 0 when not supplied, unlike the nullable initiator.
     */
    @ApiModelProperty("当前处理人")
    private long assignee;

    /**
     * This is a boxed Boolean, so it has three states: null, true and false.
     */
    @ApiModelProperty("流转状况(是否结束)")
    private Boolean done;

    @ApiModelProperty("流程类型")
    private String defKey;

    @ApiModelProperty("流程编号")
    private String no;

    @ApiModelProperty("流程名")
    private String nameLike;

    @ApiModelProperty("相关业务信息")
    private String infoLike;

    @ApiModelProperty("流程发起人")
    private Long initiator;

    /**
     * sinceDate and untilDate mark the two ends of a creation-date range as Instants.
     */
    @ApiModelProperty("流程创建日期(从)")
    private Instant sinceDate;

    @ApiModelProperty("流程创建日期(至)")
    private Instant untilDate;

}
