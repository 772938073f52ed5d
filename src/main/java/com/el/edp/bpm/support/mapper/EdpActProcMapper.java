/*
 * Maps workflow process records in PS_ACT_PROC, each holding the business document a process
 * instance was started for. Create, delete and the document lookup are fixed statements. The
 * single-item reads and list reads for processes and tasks take their SQL from
 * EdpActProcSqlBuilder, where each count shares its filter with the matching list.
 */
package com.el.edp.bpm.support.mapper;

import com.el.edp.bpm.api.rest.EdpActProcQuery;
import com.el.edp.bpm.support.mapper.entity.EdpActProcEntity;
import com.el.edp.bpm.support.mapper.view.EdpActProcListItem;
import com.el.edp.bpm.support.mapper.view.EdpActTaskListItem;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

public interface EdpActProcMapper {

  // @formatter:off
  @Insert({
  "insert into PS_ACT_PROC (DEF_ID, ID, NO, DOC_ID, DOC_NAME, DOC_INFO, INITIATOR)",
  "values (#{defId}, #{id}, #{no}, #{docId}, #{docName}, #{docInfo,jdbcType=VARCHAR}, #{initiator})",
  })
  // @formatter:on
  int createProcess(EdpActProcEntity proc);

  /**
   * Task, to-do and copy rows of these processes are found by deletes in EdpActTaskMapper that
   * join through this table, so those deletes must run first.
   */
  @Delete("delete from PS_ACT_PROC where DEF_ID = #{defId}")
  int deleteProcesses(@Param("defId") String defId);

  /**
   * The boxed Long yields null when no process matches, where a primitive return could not.
   */
  @Select("select DOC_ID from PS_ACT_PROC where ID = #{procId}")
  Long getDocumentId(String procId);

  @SelectProvider(type = EdpActProcSqlBuilder.class, method = EdpActProcSqlBuilder.getProcess)
  EdpActProcListItem getProcess(String procId);

  @SelectProvider(type = EdpActProcSqlBuilder.class, method = EdpActProcSqlBuilder.findProcessCount)
  long findProcessCount(EdpActProcQuery query);

  /**
   * A query limit of 0 returns every matching row unpaged, as decided in the builder.
   */
  @SelectProvider(type = EdpActProcSqlBuilder.class, method = EdpActProcSqlBuilder.findProcesses)
  List<EdpActProcListItem> findProcesses(EdpActProcQuery query);

  @SelectProvider(type = EdpActProcSqlBuilder.class, method = EdpActProcSqlBuilder.findTaskCount)
  long findTaskCount(EdpActProcQuery query);

  @SelectProvider(type = EdpActProcSqlBuilder.class, method = EdpActProcSqlBuilder.findTasks)
  List<EdpActTaskListItem> findTasks(EdpActProcQuery query);

  @SelectProvider(type = EdpActProcSqlBuilder.class, method = EdpActProcSqlBuilder.getTask)
  EdpActTaskListItem getTask(@Param("taskId") String taskId);

}
