/*
 * Stores view configuration text with an optional remark in PS_BPM_VIEW_DEF, keyed by id, through
 * one read, one insert and one update of both columns.
 */
package com.el.edp.bpm.support.mapper;

import com.el.edp.bpm.support.mapper.entity.EdpBpmViewDefEntity;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface EdpBpmViewDefMapper {

  /**
   * Returns null when no definition exists for the id.
   */
  @Select({
  "select CONFIG from PS_BPM_VIEW_DEF",
  " where ID = #{id}"
  })
  String getViewDef(@Param("id") String id);

  @Insert({
  "insert into PS_BPM_VIEW_DEF (ID, CONFIG, REMARK)",
  "values (#{id}, #{config}, #{remark,jdbcType=VARCHAR})"
  })
  int createViewDef(EdpBpmViewDefEntity viewDef);

  /**
   * The docId argument binds as id. Both columns are overwritten, so a null remark clears the
   * stored one.
   */
  @Update({
  "update PS_BPM_VIEW_DEF set CONFIG = #{config}",
  ", REMARK = #{remark,jdbcType=VARCHAR}",
  " where ID = #{id}"
  })
  int updateViewDef(@Param("id") String docId, @Param("config") String config, @Param("remark") String remark);

}
