/*
 * OpResult constants for a task lacking an executor and a process that cannot be withdrawn.
 */
package com.el.edp.bpm.spi.java.repository;

import com.el.core.web.OpResult;

@SuppressWarnings({"MagicNumber", "JavadocVariable"})
public enum EdpActOp implements OpResult {
  NG_ACT_NOUSER("无任务执行人"),
  NG_ACT_REVOKE("当前流程不可撤回");


  EdpActOp(String desc) {
  }
}
