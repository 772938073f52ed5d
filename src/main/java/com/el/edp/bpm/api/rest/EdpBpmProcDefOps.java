/*
 * REST endpoints under /eds/ops/bpm for deploying, undeploying and listing process definitions. A
 * deployment reads the uploaded BPMN file's stream and passes it to the definition service,
 * recorded under the current principal's id. Each undeploy route calls the same two service
 * methods, chosen by id or by key, with the force flag fixed per route. Listing passes the paging
 * query straight to the repository service.
 */
package com.el.edp.bpm.api.rest;

import com.el.core.domain.PagingResult;
import com.el.edp.bpm.api.java.repository.EdpBpmProcDefService;
import com.el.edp.bpm.api.java.repository.EdpBpmRepositoryService;
import com.el.edp.bpm.api.java.repository.model.EdpBpmProcDefView;
import com.el.edp.bpm.spi.java.repository.EdpBpmOp;
import com.el.edp.iam.api.java.EdpIamPrincipalService;
import com.el.edp.util.EdpOpException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.InputStream;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@Api(tags = "[BPM-OPS] 流程定义管理")
@RequestMapping("/eds/ops/bpm")
@RequiredArgsConstructor
public class EdpBpmProcDefOps {

  private static final Logger log = LoggerFactory.getLogger(EdpBpmProcDefOps.class);

  private final EdpIamPrincipalService iamPrincipalService;

  private final EdpBpmRepositoryService bpmRepositoryService;
  private final EdpBpmProcDefService bpmProcDefService;

  @ApiOperation("流程部署")
  @PostMapping("/defs")
  EdpBpmProcDefView deployProcess(MultipartFile bpmnFile) {
    // The deployer id is taken before the upload is opened, so deployment is always attributed to
    // the calling principal.
    final String deployer = this.iamPrincipalService.getStringId();

    final String bpmnName = bpmnFile.getOriginalFilename();
    // Try-with-resources closes the upload stream whether the deployment returns or throws.
    try (final InputStream bpmnStream = bpmnFile.getInputStream()) {
      // An empty result means nothing was deployed from the file, which is reported as its own
      // error rather than as a null response.
      return this.bpmProcDefService.deployProcess(deployer, bpmnName, bpmnStream)
          .orElseThrow(() -> new EdpOpException(EdpBpmOp.NG_BPM_DEPLOY_NONE));

    } catch (final IOException error) {
      // Only I/O failures on the upload land here. The exception from orElseThrow is unchecked and
      // passes through unchanged.
      log.warn("[EDP-BPM] Invalid BPMN file: " + bpmnName, error);

      // The cause is only logged, so the caller sees the generic deploy error.
      throw new EdpOpException(EdpBpmOp.NG_BPM_DEPLOY);
    }
  }

  @ApiOperation("流程卸载(defId)")
  @DeleteMapping("/defs/{id}")
  void undeployProcessById(@PathVariable("id") final String defId) {
    // Non-forced removal by definition id; the force variant below differs only in passing true.
    this.bpmProcDefService.undeployProcessById(defId, false);
  }

  @ApiOperation("流程强制卸载(defId)")
  @DeleteMapping("/defs/{id}/force")
  void undeployProcessForceById(@PathVariable("id") final String defId) {
    this.bpmProcDefService.undeployProcessById(defId, true);
  }

  @ApiOperation("流程卸载(defKey)")
  @DeleteMapping("/keys/{id}")
  void undeployProcessByKey(@PathVariable("id") final String defKey) {
    // Same as the id routes, but the service resolves definitions by key, with force false here
    // and true in the next route.
    this.bpmProcDefService.undeployProcessByKey(defKey, false);
  }

  @ApiOperation("流程强制卸载(defKey)")
  @DeleteMapping("/keys/{id}/force")
  void undeployProcessForceByKey(@PathVariable("id") final String defKey) {
    this.bpmProcDefService.undeployProcessByKey(defKey, true);
  }

  @ApiOperation("流程查询")
  @GetMapping("/defs")
  PagingResult<? extends EdpBpmProcDefView> findProcesses(final EdpBpmProcDefQuery query) {
    // The query carries the paging and the latest, keyLike and nameLike filters.
    return this.bpmRepositoryService.findProcesses(query);
  }

}
