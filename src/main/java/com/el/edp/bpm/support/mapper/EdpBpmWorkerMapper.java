/*
 * MyBatis statements over two tables sharing the key (TASK_DEF_ID, WORK_TYPE): PS_BPM_WORK keeps
 * one worker-source value per task work, and PS_BPM_WORKER keeps its individual workers. Bulk
 * deletes pick rows through PS_BPM_TASK_DEF, by process definition or by process definition plus
 * task key. Each table is cleared by its own statement, so callers run the matching pair.
 */
package com.el.edp.bpm.support.mapper;

import com.el.edp.bpm.api.java.repository.model.EdpBpmWork;
import com.el.edp.bpm.support.mapper.entity.EdpBpmWorkerEntity;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface EdpBpmWorkerMapper {

    @Insert({"insert into PS_BPM_WORK (TASK_DEF_ID, WORK_TYPE, WORKER_SRC)",
        "values (#{work.taskDefId}, #{work.workType}, #{workerSrc})"})
    int createWork(@Param("work") EdpBpmWork work, @Param("workerSrc") String workerSource);

    /**
     * Returns the updated row count, which is 0 when no work row exists for the key yet.
     */
    @Update({"update PS_BPM_WORK set WORKER_SRC = #{workerSrc}",
        " where TASK_DEF_ID = #{work.taskDefId} and WORK_TYPE = #{work.workType}"})
    int setWorkerSource(@Param("work") EdpBpmWork work, @Param("workerSrc") String workerSource);

    /**
     * MyBatis returns null when no work row matches.
     */
    @Select({"select WORKER_SRC from PS_BPM_WORK",
        " where TASK_DEF_ID = #{taskDefId} and WORK_TYPE = #{workType}"})
    String getWorkerSource(EdpBpmWork work);

    /**
     * Removes only the worker rows; the PS_BPM_WORK row and its source stay.
     */
    @Delete({"delete from PS_BPM_WORKER",
        " where TASK_DEF_ID = #{taskDefId} and WORK_TYPE = #{workType}"})
    int releaseWorkers(EdpBpmWork work);

    @Insert({"insert into PS_BPM_WORKER (TASK_DEF_ID, WORK_TYPE, WORKER)",
        "values (#{work.taskDefId}, #{work.workType}, #{worker})"})
    int addWorker(@Param("work") EdpBpmWork work, @Param("worker") String worker);

    /**
     * Collected into a Set, so repeated WORKER values for one work come back once.
     */
    @Select({"select WORKER from PS_BPM_WORKER",
        " where TASK_DEF_ID = #{taskDefId} and WORK_TYPE = #{workType}"})
    Set<String> getWorkers(EdpBpmWork work);

    /**
     * One row per worker; the inner join on PS_BPM_WORK drops workers that lack a work row, and
     * works with no workers do not appear. Aliases match EdpBpmWorkerEntity properties.
     */
    @Select({
        "select w.TASK_DEF_ID taskDefId, w.WORK_TYPE workType, w.WORKER_SRC workerSource, k.WORKER",
        "  from PS_BPM_WORKER k",
        " inner join PS_BPM_WORK w on w.TASK_DEF_ID = k.TASK_DEF_ID and w.WORK_TYPE = k.WORK_TYPE",
        " inner join PS_BPM_TASK_DEF d on d.DEF_ID = k.TASK_DEF_ID and d.PROC_DEF_ID = #{defId}"
    })
    List<EdpBpmWorkerEntity> getProcWorkers(@Param("defId") String procDefId);

    /**
     * Matching goes through PS_BPM_TASK_DEF, so this must run while the task definitions still
     * exist, or nothing is deleted.
     */
    @Delete({
        "delete from PS_BPM_WORK where exists (",
        "  select 1 from PS_BPM_TASK_DEF td",
        "   where td.DEF_ID = PS_BPM_WORK.TASK_DEF_ID",
        "     and td.PROC_DEF_ID = #{defId}",
        ")"
    })
    int deleteProcWorks(@Param("defId") String procDefId);

    @Delete({
        "delete from PS_BPM_WORKER where exists (",
        "  select 1 from PS_BPM_TASK_DEF td",
        "   where td.DEF_ID = PS_BPM_WORKER.TASK_DEF_ID",
        "     and td.PROC_DEF_ID = #{defId}",
        ")"
    })
    int releaseProcWorkers(@Param("defId") String procDefId);

    /**
     * Same as the process-wide delete, narrowed to the task definition whose DEF_KEY matches.
     */
    @Delete({
        "delete from PS_BPM_WORK where exists (",
        "  select 1 from PS_BPM_TASK_DEF td",
        "   where td.DEF_ID = PS_BPM_WORK.TASK_DEF_ID",
        "     and td.PROC_DEF_ID = #{defId} and td.DEF_KEY = #{key}",
        ")"
    })
    int deleteTaskWorks(@Param("defId") String procDefId, @Param("key") String taskDefKey);

    @Delete({
        "delete from PS_BPM_WORKER where exists (",
        "  select 1 from PS_BPM_TASK_DEF td",
        "   where td.DEF_ID = PS_BPM_WORKER.TASK_DEF_ID",
        "     and td.PROC_DEF_ID = #{defId} and td.DEF_KEY = #{key}",
        ")"
    })
    int releaseTaskWorkers(@Param("defId") String procDefId, @Param("key") String taskDefKey);
}
