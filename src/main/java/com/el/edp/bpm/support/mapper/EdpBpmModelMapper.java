package com.el.edp.bpm.support.mapper;

import com.el.edp.bpm.support.service.repository.model.EdpBpmModelPayload;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Editing models in PS_BPM_MODEL, one row a procId.
 */
public interface EdpBpmModelMapper {

  /**
   * Null when no editing model has this procId.
   */
  @Select("select MODEL_XML from PS_BPM_MODEL where PROC_ID = #{procId}")
  String getModel(@Param("procId") String procId);

  @Insert("insert into PS_BPM_MODEL (PROC_ID, MODEL_XML) values (#{procId}, #{modelXml})")
  int createModel(EdpBpmModelPayload model);

  /**
   * Returns 0 when no row has that procId, and no row is inserted.
   */
  @Update("update PS_BPM_MODEL set MODEL_XML = #{modelXml} where PROC_ID = #{procId}")
  int updateModel(EdpBpmModelPayload model);

  @Delete("delete from PS_BPM_MODEL where PROC_ID = #{procId}")
  int deleteModel(@Param("procId") String procId);

}
