package com.el.edp.bpm;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.edp.bpm.api.java.runtime.EdpActProcService;
import com.el.edp.bpm.api.java.runtime.EdpActQueryService;
import com.el.edp.bpm.api.java.runtime.model.EdpActResultView;
import com.el.edp.bpm.spi.java.runtime.EdpActFaultEvent;
import com.el.edp.bpm.spi.java.runtime.EdpActTodoEvent;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.StreamSupport;

import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.task.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * Starting a process, assigning its tasks, faults, completing tasks and copies to readers.
 */
class EdpActProcessFlowTest extends EdpBpmTestSupport {

    @Autowired
    private EdpActProcService actProcService;

    @Autowired
    private EdpActQueryService actQueryService;

    @Autowired
    private TaskService taskService;

    /**
     * Keys of the tasks still open in a process, in the order getProcTodos returns them.
     */
    private List<String> todoKeys(String procId) {
        return actQueryService.getProcTodos(procId).stream().map(EdpActResultView::getTaskKey).toList();
    }

    @Test
    void startCompletesTheInitialTaskAndAssignsTheNextOneFromItsTeam() {
        String key = newKey("start");
        String defId = deployApproval(key, "2");
        host.events.clear();

        JsonNode proc = ok(call(HttpMethod.POST, 1, "/docs/" + key,
                Map.of("no", "S-1", "docId", 4242, "docName", "Doc", "docInfo", "info")));
        String procId = proc.get("id").asText();
        assertThat(proc.get("defKey").asText()).isEqualTo(key);
        assertThat(actProcService.getDocumentId(procId)).isEqualTo(4242);

        List<EdpActResultView> logs = List.copyOf(actQueryService.getTraceLogs(procId));
        assertThat(logs).extracting(EdpActResultView::getTaskKey).containsExactly("approve", "submit");
        assertThat(logs.get(1).getWorker()).isEqualTo(1L);
        assertThat(logs.get(1).getResult()).isEqualTo("submit");
        // Exactly one task is open, and it is assigned to user 2, the worker given at deploy time.
        Task approve = taskService.createTaskQuery().processInstanceId(procId).singleResult();
        assertThat(approve.getAssignee()).isEqualTo("2");
        assertThat(host.events).filteredOn(EdpActTodoEvent.class::isInstance)
                .extracting(e -> ((EdpActTodoEvent) e).getTaskInfo().getWorkers())
                .containsExactly(Set.of(1L), Set.of(2L));

        setWorkers(defId, "approve", "to", "edp.iam.group", "managers");
        String second = start(key, 1);
        var secondTasks = taskService.createTaskQuery().processInstanceId(second);
        assertThat(secondTasks.singleResult().getAssignee()).isNull();
        assertThat(secondTasks.taskCandidateUser("3").count()).isOne();
        assertThat(todoTasks(4, key)).hasSize(1);

        // Starting an unknown key is refused, and no process is left behind under number S-2.
        assertRefused(startProcess("nope", 1, "S-2"), "Process started FAILED: nope");
        assertThat(get(1, "/eds/ops/act/procs?no=S-2").get("total").asInt()).isZero();
    }

    /**
     * A process whose approve task has no workers raises exactly one fault event and one open
     * fault row for that task.
     */
    @Test
    void aTaskThatNobodyCanDoIsAFaultUntilItsTeamIsSet() {
        String key = newKey("fault");
        String defId = deploy(approvalModel(key));
        host.events.clear();
        String procId = start(key, 1);

        assertThat(host.events).filteredOn(EdpActFaultEvent.class::isInstance).hasSize(1);
        JsonNode faults = get(1, "/eds/ops/act/faults?defKey=" + key).get("rows");
        assertThat(faults).hasSize(1);
        String taskId = faults.get(0).get("taskId").asText();
        assertThat(faults.get(0).get("procId").asText()).isEqualTo(procId);
        assertThat(faults.get(0).get("taskKey").asText()).isEqualTo("approve");
        // The defKey filter is an exact match, so the key with an extra character finds nothing.
        assertThat(get(1, "/eds/ops/act/faults?defKey=" + key + "x").get("total").asInt()).isZero();

        String close = "/eds/ops/act/faults/";
        // Closing is refused for an unknown task, and also while the task still has no workers;
        // after the second refusal the fault stays open.
        assertRefused(call(HttpMethod.POST, 1, close + "nope", Map.of("remark", "r")), "No fault about task");
        assertRefused(call(HttpMethod.POST, 1, close + taskId, Map.of("remark", "r")), "NG_ACT_NOUSER");
        assertThat(get(1, "/eds/ops/act/faults?defKey=" + key).get("total").asInt()).isOne();

        setWorkers(defId, "approve", "to", "edp.iam.user", "2");
        host.events.clear();
        ok(call(HttpMethod.POST, 1, close + taskId, Map.of("remark", "team set")));
        assertThat(get(1, "/eds/ops/act/faults?defKey=" + key).get("total").asInt()).isZero();
        JsonNode closed = get(1, "/eds/ops/act/faults?closed=true&defKey=" + key).get("rows").get(0);
        assertThat(closed.get("closeMemo").asText()).isEqualTo("team set");
        assertThat(host.events).filteredOn(EdpActTodoEvent.class::isInstance).hasSize(1);
        assertThat(todoTaskId(2, key)).isEqualTo(taskId);

        ok(complete(2, taskId, Map.of("result", "approve")));
        // A group with no members gives a fault again. Switching the team to managers before
        // closing hands the task to user 3 and not to the earlier user 2.
        setWorkers(defId, "approve", "to", "edp.iam.group", "nobody");
        start(key, 1);
        String next = get(1, "/eds/ops/act/faults?defKey=" + key).get("rows").get(0).get("taskId").asText();
        setWorkers(defId, "approve", "to", "edp.iam.group", "managers");
        ok(call(HttpMethod.POST, 1, close + next, Map.of("remark", "managers")));
        assertThat(todoTaskId(3, key)).isEqualTo(next);
        assertThat(todoTasks(2, key)).isEmpty();
    }

    @Test
    void myTodoAndDoneTasksArePagedAndFiltered() {
        String key = newKey("mine");
        deployApproval(key, "2");
        String first = start(key, 1);
        start(key, 3);

        JsonNode page = get(2, "/eds/api/act/todo_tasks?limit=1&defKey=" + key);
        assertThat(page.get("total").asInt()).isEqualTo(2);
        assertThat(page.get("rows")).hasSize(1);
        JsonNode mine = get(2, "/eds/api/act/todo_tasks?initiator=1&defKey=" + key).get("rows");
        assertThat(mine).hasSize(1);
        assertThat(mine.get(0).get("id").asText()).isEqualTo(first);
        assertThat(mine.get(0).get("initiatorName").asText()).isEqualTo("Alice");
        assertThat(mine.get(0).get("todoInfo").get("taskNames").asText()).isEqualTo("Approve");
        assertThat(mine.get(0).get("todoInfo").get("workerNames").asText()).isEqualTo("Bob");
        assertThat(todoTasks(3, key)).isEmpty();

        String taskId = mine.get(0).get("taskId").asText();
        String ended = get(2, "/eds/api/act/todo_tasks?initiator=3&defKey=" + key).get("rows").get(0)
                .get("taskId").asText();
        ok(complete(2, taskId, Map.of("result", "reject")));
        ok(complete(2, ended, Map.of("result", "approve")));
        JsonNode done = get(2, "/eds/api/act/done_tasks?defKey=" + key).get("rows");
        assertThat(done).extracting(t -> t.get("taskId").asText()).containsExactly(ended, taskId);
    }

    /**
     * User 3 is refused because the task is assigned to 2, and a result of one space fails
     * validation before any check of the task.
     */
    @Test
    void onlyTheAssigneeCompletesATaskAndItsResultRoutesTheProcess() {
        String key = newKey("complete");
        deployApproval(key, "2");
        String procId = start(key, 1);
        String approve = todoTaskId(2, key);

        assertRefused(complete(3, approve, Map.of("result", "approve")), "assignee is not user-3");
        assertThat(complete(2, approve, Map.of("result", " ")).getStatusCodeValue()).isEqualTo(400);

        // A reject result routes the process back to submit. The rejection remark is expected at
        // index 1 of the trace, behind the reopened submit.
        ok(complete(2, approve, Map.of("result", "reject", "remark", "too long")));
        assertThat(todoKeys(procId)).containsExactly("submit");
        assertThat(actQueryService.getTraceLogs(procId).get(1).getRemark()).isEqualTo("too long");

        String submit = taskService.createTaskQuery().processInstanceId(procId).singleResult().getId();
        ok(complete(2, submit, Map.of("result", "submit")));
        ok(complete(2, todoTaskId(2, key), Map.of("result", "approve")));
        assertThat(todoKeys(procId)).isEmpty();
        assertThat(get(1, "/eds/api/act/procs?done=true&defKey=" + key).get("total").asInt()).isOne();
    }

    /**
     * The managers group is the cc-team of approve. The first completion also copies users 3 and 5
     * through ccCrowd, while the second relies on the team alone.
     */
    @Test
    void completingATaskCopiesItsReadersOnceEach() {
        String key = newKey("copy");
        String defId = deployApproval(key, "2");
        setWorkers(defId, "approve", "cc", "edp.iam.group", "managers");
        String first = todoTaskIdAfterStart(key);
        String second = todoTaskIdAfterStart(key);

        ok(complete(2, first, Map.of("result", "approve",
                "ccCrowd", Map.of("source", "edp.iam.user", "members", List.of("3", "5")))));
        ok(complete(2, second, Map.of("result", "approve")));

        JsonNode page = get(3, "/eds/api/act/unread_ccs?limit=1");
        // The total is only checked as a lower bound, since user 3 may hold unread copies left by
        // other tests.
        assertThat(page.get("total").asInt()).isGreaterThanOrEqualTo(2);
        assertThat(page.get("rows")).hasSize(1);
        // User 5 is reached only through the first task's crowd. User 3, who is both in the crowd
        // and in the team, gets each copy once.
        assertThat(ccTaskIds(5)).containsExactly(first);
        assertThat(ccTaskIds(3)).contains(first, second).doesNotHaveDuplicates();

        // Marking the copy read is per reader: it leaves user 3's list but still shows for user 4.
        ok(call(HttpMethod.POST, 3, "/eds/api/act/ccs/" + first, null));
        assertThat(ccTaskIds(3)).contains(second).doesNotContain(first);
        assertThat(ccTaskIds(4)).contains(first, second);
    }

    /**
     * Starts a process and returns its only open task, which is the approve task once the start
     * has completed submit.
     */
    private String todoTaskIdAfterStart(String key) {
        String procId = start(key, 1);
        return taskService.createTaskQuery().processInstanceId(procId).singleResult().getId();
    }

    /**
     * Task ids of the reader's unread copies, taken from the first page the endpoint returns by
     * default.
     */
    private List<String> ccTaskIds(long reader) {
        JsonNode rows = get(reader, "/eds/api/act/unread_ccs").get("rows");
        return StreamSupport.stream(rows.spliterator(), false)
                .map(r -> r.get("taskId").asText()).toList();
    }
}
