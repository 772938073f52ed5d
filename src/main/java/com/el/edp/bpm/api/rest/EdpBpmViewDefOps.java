/*
 * Stores and returns the view configuration for a form, keyed by the id in the path. The PUT acts
 * as an upsert, and the GET returns the stored configuration text as a JSON response body.
 */
package com.el.edp.bpm.api.rest;

import com.el.edp.bpm.support.mapper.EdpBpmViewDefMapper;
import com.el.edp.bpm.support.mapper.entity.EdpBpmViewDefEntity;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "[BPM-OPS] 流程视图管理")
@RequestMapping("/eds/ops/bpm")
@RequiredArgsConstructor
public class EdpBpmViewDefOps {

  private static final Logger log = LoggerFactory.getLogger(EdpBpmViewDefOps.class);

  private final EdpBpmViewDefMapper bpmViewDefMapper;

  /**
   * Runs the update and any fallback insert in one transaction.
   */
  @Transactional
  @ApiOperation("单据视图配置")
  @PutMapping("/view_defs/{id}")
  public void setViewDef(@PathVariable("id") final String id,
      @Valid @RequestBody EdpBpmViewDefEntity payload) {
    // The path id overrides any id in the body, so an inserted row always uses the path id.
    payload.setId(id);

    // The update returns the affected row count; 0 means no row has this id yet, so the full
    // payload is inserted instead. A count of 1 leaves it as an update.
    if (this.bpmViewDefMapper.updateViewDef(id, payload.getConfig(), payload.getRemark()) == 0) {
      this.bpmViewDefMapper.createViewDef(payload);
    }
  }

  @ApiOperation("单据视图配置")
  @GetMapping(path = "/view_defs/{id}", produces = "application/json; charset=UTF-8")
  String getViewDef(@PathVariable("id") final String id) {
    // The mapper's string is sent unchanged, labelled as UTF-8 JSON.
    return this.bpmViewDefMapper.getViewDef(id);
  }

}
