/*
 * Persists workflow tasks and their side tables. PS_ACT_TASK records each task's definition,
 * process, outcome and worker. PS_ACT_TASK_TO lists the candidate workers of an open task.
 * PS_ACT_TASK_CC lists readers copied on a task and when they read it. Both side tables key on the
 * task's generated ID, taken from createTask or getId, so their rows are written after the task
 * row. Deletes by definition or process reach the side tables by joining through PS_ACT_TASK and
 * PS_ACT_PROC, so they must run before the rows they join on are removed.
 */
package com.el.edp.bpm.support.mapper;

import com.el.core.domain.PagingQuery;
import com.el.edp.bpm.support.mapper.entity.EdpActTaskEntity;
import com.el.edp.bpm.support.mapper.view.EdpActCcTask;
import com.el.edp.bpm.support.mapper.view.EdpActTask;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@SuppressWarnings("SpringElInspection")
public interface EdpActTaskMapper {

  /**
   * The generated key is written back into task.id, which the to-do and copy inserts then use.
   */
  @Insert({
  "insert into PS_ACT_TASK (TASK_DEF_ID, PROC_ID_, TASK_ID_)",
  "values (#{taskDefId}, #{procId}, #{taskId})"
  })
  @Options(useGeneratedKeys = true, keyColumn = "id", keyProperty = "id")
  int createTask(EdpActTaskEntity task);

  /**
   * With a primitive long return MyBatis cannot hand back null, so an unknown task id makes the
   * call fail rather than yield a value.
   */
  @Select("select ID from PS_ACT_TASK where TASK_ID_ = #{taskId}")
  long getId(@Param("taskId") String taskId);

  /**
   * Setting WORKER also drops the task from every candidate's to-do query, which requires WORKER
   * to be null.
   */
  @Update({
  "update PS_ACT_TASK set DONE_TIME = CURRENT_TIMESTAMP",
  ", WORKER = #{worker}, RESULT = #{result}, REMARK = #{remark,jdbcType=VARCHAR}",
  " where ID = #{id}"
  })
  int saveTaskResult(EdpActTaskEntity task);

  /**
   * Finds tasks through their process's definition, so it must run before those processes are
   * deleted.
   */
  @Delete({
  "delete from PS_ACT_TASK where exists (",
  " select 1 from PS_ACT_PROC p where p.ID = PS_ACT_TASK.PROC_ID_ and p.DEF_ID = #{defId})"
  })
  int deleteTasks(@Param("defId") String defId);

  @Delete("delete from PS_ACT_TASK where PROC_ID_ = #{procId}")
  int deleteProcTasks(@Param("procId") String procId);

  /**
   * Called once per candidate worker, with the generated task ID as key.
   */
  @Insert("insert into PS_ACT_TASK_TO (ID, WORKER) values (#{id}, #{worker})")
  int createToTask(@Param("id") long id, @Param("worker") long worker);

  @Select("select WORKER from PS_ACT_TASK_TO where ID = #{id}")
  Set<Long> getTaskToWorkers(@Param("id") long id);

  /**
   * Finds rows by joining the task and process tables, so it must run before deleteTasks and the
   * process delete or it matches nothing.
   */
  @Delete({
  "delete from PS_ACT_TASK_TO where exists (",
  "select 1 from PS_ACT_TASK t",
  " inner join PS_ACT_PROC p on p.ID = t.PROC_ID_ and p.DEF_ID = #{defId}",
  " where t.ID = PS_ACT_TASK_TO.ID)"
  })
  int deleteToTasks(@Param("defId") String defId);

  /**
   * Finds rows through the task's process id, so it must run before deleteProcTasks.
   */
  @Delete({
  "delete from PS_ACT_TASK_TO where exists (",
  "select 1 from PS_ACT_TASK t",
  " where t.ID = PS_ACT_TASK_TO.ID and t.PROC_ID_ = #{procId})"
  })
  int deleteProcToTasks(@Param("procId") String procId);

  @Insert("insert into PS_ACT_TASK_CC (ID, READER) values (#{id}, #{reader})")
  int createCcTask(@Param("id") long id, @Param("reader") long reader);

  /**
   * Returns the engine task id as id, with its process, for each copy this reader has not read
   * yet.
   */
  @Select({
  "select t.TASK_ID_ id, t.PROC_ID_ procId",
  " from PS_ACT_TASK_CC cc",
  " inner join PS_ACT_TASK t on t.ID = cc.ID",
  " where cc.READER = #{reader} and cc.READ_TIME is null"
  })
  List<EdpActCcTask> getUnreadCcs(@Param("reader") long reader, @Param("p") PagingQuery pagingQuery);

  /**
   * The filter ignores READ_TIME, so a repeated call moves the read time forward. It returns 0
   * when the reader was not copied on the task.
   */
  @Update({
  "update PS_ACT_TASK_CC set READ_TIME = CURRENT_TIMESTAMP",
  " where ID = #{id} and READER = #{reader}"
  })
  int markCcRead(@Param("id") long id, @Param("reader") long reader);

  /**
   * Like deleteToTasks, this must run before the task and process rows it joins through are
   * deleted.
   */
  @Delete({
  "delete from PS_ACT_TASK_CC where exists (",
  "select 1 from PS_ACT_TASK t",
  " inner join PS_ACT_PROC p on p.ID = t.PROC_ID_ and p.DEF_ID = #{defId}",
  " where t.ID = PS_ACT_TASK_CC.ID)"
  })
  int deleteCcTasks(@Param("defId") String defId);

  @Delete({
  "delete from PS_ACT_TASK_CC where exists (",
  "select 1 from PS_ACT_TASK t",
  " where t.ID = PS_ACT_TASK_CC.ID and t.PROC_ID_ = #{procId})"
  })
  int deleteProcCcTasks(@Param("procId") String procId);

  /**
   * Highest ID first, so the task created last in the process comes first.
   */
  @Select({
  "select ID, TASK_ID_ taskId, TODO_TIME todoTime",
  "  , DONE_TIME doneTime, WORKER, RESULT, REMARK",
  "  from PS_ACT_TASK where PROC_ID_ = #{procId}",
  " order by ID desc"
  })
  List<EdpActTaskEntity> getProcessTasks(@Param("procId") String procId);

  /**
   * Reads the engine's task history rather than PS_ACT_TASK to give each task's definition key and
   * name.
   */
  @Select({
  "select ID_ taskId, TASK_DEF_KEY_ taskKey, NAME_ taskName",
  "  from ACT_HI_TASKINST",
  " where PROC_INST_ID_ = #{procId}"
  })
  List<EdpActTask> getHistoricTasks(@Param("procId") String procId);

  /**
   * Worker of the latest done task with the same task definition in the same process. Null when
   * there is no such row.
   */
  @Select({
  "select h.WORKER from PS_ACT_TASK h",
  " inner join PS_ACT_TASK t on t.TASK_DEF_ID = h.TASK_DEF_ID and t.PROC_ID_ = h.PROC_ID_",
  " where t.TASK_ID_ = #{taskId} and h.WORKER is not null",
  " order by h.ID desc limit 1"
  })
  Long getHistoricAssignee(String taskId);

}
