/*
 * Generates the dynamic SQL behind EdpActProcMapper's process and task reads. Each public method
 * is reached by name through the string constants. It stacks FROM, JOIN, SELECT, WHERE and ORDER
 * BY clauses on this builder through private helpers and returns the text. Task queries reuse the
 * process filter because every task row is joined to its process and history instance, then add a
 * worker filter that separates done tasks from to-do tasks. Count methods build the same sources
 * and filters as their list method but no fields, and finish with toCountSql.
 */
package com.el.edp.bpm.support.mapper;

import com.el.core.jdbc.Sql;
import com.el.core.util.SqlUtil;
import com.el.edp.bpm.api.rest.EdpActProcQuery;
import com.el.edp.bpm.api.rest.EdpActTaskQuery;

import org.springframework.util.StringUtils;

public class EdpActProcSqlBuilder extends Sql {

  /**
   * Each constant equals its method name, and the mapper's provider annotations resolve methods by
   * these strings.
   */
  final static String getTask = "getTask";
  final static String findTaskCount = "findTaskCount";
  final static String findTasks = "findTasks";
  final static String getProcess = "getProcess";
  final static String findProcessCount = "findProcessCount";
  final static String findProcesses = "findProcesses";

  public String getTask() {
    buildTaskSources();
    buildTaskFields();
    WHERE("t.TASK_ID_ = #{taskId}");
    return this.toString();
  }

  public String findTaskCount(EdpActTaskQuery query) {
    buildTaskSources();
    buildProcFilter(query);
    buildWorkerFilter(query);
    return this.toCountSql();
  }

  public String findTasks(EdpActTaskQuery query) {
    buildTaskSources();
    buildTaskFields();
    buildProcFilter(query);
    buildWorkerFilter(query);
    ORDER_BY("t.ID desc");
    // A limit of 0 returns the whole ordered result unpaged, and any other limit goes through
    // toPagingSql.
    return query.getLimit() == 0 ? this.toString() : this.toPagingSql(query);
  }

  private void buildTaskSources() {
    FROM("PS_ACT_TASK t");
    // Inner joins drop any task whose process row or history instance row is missing.
    INNER_JOIN("PS_ACT_PROC p on p.ID = t.PROC_ID_");
    INNER_JOIN("ACT_HI_PROCINST i on i.PROC_INST_ID_ = p.ID");
  }

  private void buildTaskFields() {
    // Quoted, dotted aliases such as "proc.defKey" are mapped by MyBatis onto the nested proc
    // property of the result item.
    SELECT("t.TASK_ID_ taskId, i.PROC_DEF_KEY_ \"proc.defKey\", i.PROC_DEF_ID_ \"proc.defId\"");
    SELECT("i.START_TIME_ \"proc.startTime\", i.END_TIME_ \"proc.endTime\"");
    SELECT("p.ID \"proc.id\", p.NO \"proc.no\", p.DOC_ID \"proc.docId\"");
    SELECT("p.DOC_NAME \"proc.docName\", p.DOC_INFO \"proc.docInfo\", p.INITIATOR \"proc.initiator\"");
  }

  private void buildWorkerFilter(EdpActTaskQuery query) {
    // A done task is matched by the worker who finished it. An open task has no worker yet and is
    // matched through the to-do table, which lists each candidate for it. A task offered to
    // workers 7 and 9 shows in both their lists until saveTaskResult sets WORKER.
    if (query.isTaskDone()) {
      WHERE("t.WORKER = #{assignee}");
    } else {
      WHERE("t.WORKER is null");
      INNER_JOIN("PS_ACT_TASK_TO todo on todo.ID = t.ID and todo.WORKER = #{assignee}");
    }
  }

  public String getProcess() {
    buildProcSources();
    WHERE("p.ID = #{id}");
    buildProcFields();
    return this.toString();
  }

  /**
   * Shares sources and filter with findProcesses, so totals agree with the listed rows.
   */
  public String findProcessCount(EdpActProcQuery query) {
    buildProcSources();
    buildProcFilter(query);
    return this.toCountSql();
  }

  public String findProcesses(EdpActProcQuery query) {
    buildProcSources();
    buildProcFields();
    buildProcFilter(query);
    ORDER_BY("p.MODIFY_TIME desc");
    return query.getLimit() == 0 ? this.toString() : this.toPagingSql(query);
  }

  private void buildProcSources() {
    FROM("PS_ACT_PROC p");
    INNER_JOIN("ACT_HI_PROCINST i ON i.PROC_INST_ID_ = p.ID");
  }

  private void buildProcFields() {
    SELECT("i.PROC_DEF_KEY_ defKey, i.PROC_DEF_ID_ defId");
    SELECT("i.START_TIME_ startTime, i.END_TIME_ endTime");
    SELECT("p.ID, p.NO, p.DOC_ID docId, p.DOC_NAME docName, p.DOC_INFO docInfo, p.INITIATOR");
  }

  private void buildProcFilter(EdpActProcQuery query) {
    if (StringUtils.hasText(query.getNo())) {
      WHERE("p.NO = #{no}");
    }
    if (query.getInitiator() != null) {
      WHERE("p.INITIATOR = #{initiator}");
    }
    if (StringUtils.hasText(query.getNameLike())) {
      // Like patterns are built by SqlUtil and concatenated into the SQL text, while the equality
      // filters stay bound parameters.
      String nameLikeSql = SqlUtil.toSqlLikeString(query.getNameLike());
      WHERE("p.DOC_NAME like " + nameLikeSql);
    }
    if (StringUtils.hasText(query.getInfoLike())) {
      String infoLikeSql = SqlUtil.toSqlLikeString(query.getInfoLike());
      WHERE("p.DOC_INFO like " + infoLikeSql);
    }
    buildActFilter(query);
  }

  private void buildActFilter(EdpActProcQuery query) {
    // A null done flag adds no state filter. True keeps ended instances and false keeps running
    // ones.
    if (query.getDone() != null) {
      WHERE("i.END_TIME_ is " + (query.getDone() ? "not null" : "null"));
    }
    if (StringUtils.hasText(query.getDefKey())) {
      WHERE("i.PROC_DEF_KEY_ = #{defKey}");
    }
    // The two bounds form a half-open range on start time: since day D and until D plus one day
    // keep only instances started on D.
    if (query.getSinceDate() != null) {
      WHERE("i.START_TIME_ >= #{sinceDate}");
    }
    if (query.getUntilDate() != null) {
      WHERE("i.START_TIME_ < #{untilDate}");
    }
  }

}
