/*
 * OpResult constants that report why deploying or undeploying a process definition failed,
 * including an undeploy blocked by running instances.
 */
package com.el.edp.bpm.spi.java.repository;

import com.el.core.web.OpResult;

/**
 * 流程操作结果
 */
@SuppressWarnings({"MagicNumber", "JavadocVariable"})
public enum EdpBpmOp implements OpResult {
  NG_BPM_DEPLOY("流程部署失败"),
  NG_BPM_UNDEPLOY("流程卸载失败"),
  NG_BPM_UNDEPLOY_ACTIVE("流程卸载失败(因为还有流程正在执行)"),
  NG_BPM_DEPLOY_NONE("BPMN中没有发现新的流程");

  EdpBpmOp(String desc) {
  }
}
