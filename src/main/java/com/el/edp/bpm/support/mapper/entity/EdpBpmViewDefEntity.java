package com.el.edp.bpm.support.mapper.entity;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * One row of PS_BPM_VIEW_DEF: the view configuration (JSON) stored under an id.
 */
@Data
public class EdpBpmViewDefEntity {
    private String id;
    @NotBlank
    private String config;
    private String remark;
}
