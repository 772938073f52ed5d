/*
 * Records, closes and lists faults raised against workflow tasks in PS_ACT_FAULT. The insert and
 * the close update are fixed SQL bound from the entity or the payload. Both list queries come from
 * the nested builder. The count and the page share one filter method, so they always cover the
 * same rows. Listing joins each fault to its task definition to return process and task names.
 */
package com.el.edp.bpm.support.mapper;

import com.el.core.jdbc.Sql;
import com.el.core.util.SqlUtil;
import com.el.edp.bpm.api.java.runtime.model.EdpActFault;
import com.el.edp.bpm.api.rest.EdpActFaultClosePayload;
import com.el.edp.bpm.api.rest.EdpActFaultQuery;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.springframework.util.StringUtils;

public interface EdpActFaultMapper {

  // @formatter:off
  @Insert({
  "insert into PS_ACT_FAULT (FAULT_TYPE, TASK_DEF_ID, PROC_ID, TASK_ID)",
  "values (#{type}, #{taskDefId}, #{procId}, #{taskId})"
  })
  // @formatter:on
  int issueFault(EdpActFault fault);

  /**
   * Closes every fault row of the task at once, so repeated faults on one task are closed
   * together, and returns 0 when the task has none. The NVARCHAR type lets a null remark still
   * bind.
   */
  @Update({
  "update PS_ACT_FAULT",
  "set CLOSE_TIME = CURRENT_TIMESTAMP, CLOSE_MEMO = #{remark,jdbcType=NVARCHAR}",
  "where TASK_ID = #{taskId}"
  })
  int closeFault(EdpActFaultClosePayload payload);

  /**
   * Returns null when the task has no fault row, which lets a caller test for a fault by task id.
   */
  @Select("select TASK_ID from PS_ACT_FAULT where TASK_ID = #{taskId}")
  String findTaskId(@Param("taskId") String taskId);

  @SelectProvider(type = SqlBuilder.class, method = SqlBuilder.FIND_FAULT_COUNT)
  long findFaultCount(EdpActFaultQuery query);

  @SelectProvider(type = SqlBuilder.class, method = SqlBuilder.FIND_FAULTS)
  List<EdpActFault> findFaults(EdpActFaultQuery query);

  /**
   * Each constant equals the name of its provider method, which is how the annotations above find
   * the method, so renaming only one side breaks the lookup.
   */
  class SqlBuilder extends Sql {

    final static String FIND_FAULT_COUNT = "findFaultCount";
    final static String FIND_FAULTS = "findFaults";

    public String findFaults(EdpActFaultQuery query) {
      buildFaultFilter(query);
      buildFaultFields();
      return toPagingSql(query);
    }

    /**
     * The count builds the same sources and filter as the list but adds no fields before calling
     * toCountSql.
     */
    public String findFaultCount(EdpActFaultQuery query) {
      buildFaultFilter(query);
      return toCountSql();
    }

    private void buildFaultFields() {
      SELECT("d.PROC_DEF_ID defId, d.DEF_ID taskDefId, d.DEF_KEY taskKey, d.DEF_NAME taskName");
      SELECT("f.PROC_ID procId, f.TASK_ID taskId, f.ISSUE_TIME issueTime");
      SELECT("f.CLOSE_TIME closeTime, f.CLOSE_MEMO closeMemo");
    }

    private void buildFaultFilter(EdpActFaultQuery query) {
      FROM("PS_ACT_FAULT f");
      INNER_JOIN("PS_BPM_TASK_DEF d on d.DEF_ID = f.TASK_DEF_ID");
      // The closed flag always adds a clause, so one query returns either closed or open faults,
      // never both.
      WHERE(query.isClosed() ? "f.CLOSE_TIME is not null" : "f.CLOSE_TIME is null");
      if (StringUtils.hasText(query.getDefKey())) {
        // The pattern from SqlUtil is concatenated into the SQL text rather than bound as a
        // parameter.
        WHERE("d.PROC_DEF_ID like " + SqlUtil.toSqlLikeString(query.getDefKey(), SqlUtil.SqlLikeOption.RIGHT_SIDE));
      }
    }

  }

}
