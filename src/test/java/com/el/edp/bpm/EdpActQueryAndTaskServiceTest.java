package com.el.edp.bpm;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.el.edp.bpm.api.java.runtime.EdpActExternalTaskService;
import com.el.edp.bpm.api.java.runtime.EdpActQueryService;
import com.el.edp.bpm.api.java.runtime.model.EdpActExternalTask;
import com.el.edp.bpm.api.java.runtime.model.EdpActResultView;
import com.el.edp.bpm.support.service.runtime.EdpActCamundaTaskService;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.camunda.bpm.engine.TaskService;
import org.camunda.bpm.engine.impl.util.ClockUtil;
import org.camunda.bpm.model.bpmn.Bpmn;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * Process queries, cancellation and the Java task services.
 */
class EdpActQueryAndTaskServiceTest extends EdpBpmTestSupport {

    @Autowired
    private EdpActQueryService actQueryService;

    @Autowired
    private EdpActCamundaTaskService actCamundaTaskService;

    @Autowired
    private EdpActExternalTaskService actExternalTaskService;

    @Autowired
    private TaskService taskService;

    /**
     * Id of the single open task, so it assumes the process has exactly one open task.
     */
    private String taskIdOf(String procId) {
        return taskService.createTaskQuery().processInstanceId(procId).singleResult().getId();
    }

    /**
     * since is one second before the starts, so sinceDate matches both processes and untilDate
     * matches neither.
     */
    @Test
    void searchFiltersProcessesAndCountsAllMatches() {
        String key = newKey("search");
        deployApproval(key, "2", "3");
        Instant since = Instant.now().minusSeconds(1);
        String no = newKey("SN-");
        JsonNode first = ok(startProcess(key, 1, no));
        start(key, 3);
        String procs = "/eds/ops/act/procs?defKey=" + key;

        // offset=1 with limit=1 returns the second row, while the total still counts both matches.
        JsonNode page = get(1, procs + "&limit=1&offset=1");
        assertThat(page.get("total").asInt()).isEqualTo(2);
        assertThat(page.get("rows")).hasSize(1);
        JsonNode row = get(1, "/eds/api/act/procs?no=" + no).get("rows").get(0);
        assertThat(row.get("id").asText()).isEqualTo(first.get("id").asText());
        assertThat(row.get("initiatorName").asText()).isEqualTo("Alice");
        assertThat(row.get("todoInfo").get("taskNames").asText()).isEqualTo("Approve");
        assertThat(row.get("todoInfo").get("workerNames").asText()).contains("Bob", "Carol");

        assertThat(get(1, procs + "&initiator=3").get("total").asInt()).isOne();
        // nameLike and infoLike find the process by its number. A value with a quote matches
        // nothing and is not refused.
        assertThat(get(1, procs + "&nameLike=" + no).get("total").asInt()).isOne();
        assertThat(get(1, procs + "&infoLike=info " + no).get("total").asInt()).isOne();
        assertThat(get(1, procs + "&nameLike=it's").get("total").asInt()).isZero();
        assertThat(get(1, procs + "&done=true").get("total").asInt()).isZero();
        assertThat(get(1, procs + "&sinceDate=" + since).get("total").asInt()).isEqualTo(2);
        assertThat(get(1, procs + "&untilDate=" + since).get("total").asInt()).isZero();
    }

    @Test
    void workLogModelAndCancelOfAProcess() {
        String key = newKey("log");
        deployApproval(key, "2", "3");
        String procId = start(key, 1);

        // The log lists the open approve task first, with both candidate workers, and then the
        // submit done by the initiator.
        JsonNode logs = get(1, "/eds/ops/act/procs/" + procId + "/logs");
        assertThat(logs).extracting(l -> l.get("taskKey").asText()).containsExactly("approve", "submit");
        assertThat(logs.get(0).get("workerNames").asText()).contains("Bob", "Carol");
        assertThat(logs.get(1).get("workerNames").asText()).isEqualTo("Alice");
        assertThat(logs.get(1).get("result").asText()).isEqualTo("submit");
        assertThat(logs.get(1).get("logTime").asText()).isNotBlank();

        String bpmn = call(HttpMethod.GET, 1, "/eds/api/act/procs/" + procId + "/bpmn", null).getBody();
        assertThat(bpmn).contains("id=\"" + key + "\"");
        // An unknown process id is refused with an error rather than an empty model.
        assertRefused(call(HttpMethod.GET, 1, "/eds/ops/act/procs/nope/bpmn", null), "Invalid process id");

        // The ops delete cancels the process, which leaves no open tasks and no trace logs. The
        // api delete of the same id still succeeds, and the process then counts as done.
        ok(call(HttpMethod.DELETE, 1, "/eds/ops/act/procs/" + procId, null));
        assertThat(taskService.createTaskQuery().processInstanceId(procId).count()).isZero();
        assertThat(actQueryService.getTraceLogs(procId)).isEmpty();
        ok(call(HttpMethod.DELETE, 1, "/eds/api/act/procs/" + procId, null));
        assertThat(get(1, "/eds/ops/act/procs?done=true&defKey=" + key).get("total").asInt()).isOne();
    }

    @Test
    void aTaskIsClaimedDelegatedAndTransferredByItsWorkers() {
        String key = newKey("claim");
        String defId = deploy(approvalModel(key));
        setWorkers(defId, "approve", "to", "edp.iam.group", "managers");
        String taskId = taskIdOf(start(key, 1));

        // The first claim wins. The second gets false from the TaskAlreadyClaimedException branch
        // rather than an exception, and user 4 cannot delegate a task assigned to 3.
        assertThat(actCamundaTaskService.claimTask(taskId, "3")).isTrue();
        assertThat(actCamundaTaskService.claimTask(taskId, "4")).isFalse();
        assertThatThrownBy(() -> actCamundaTaskService.delegateTask(taskId, "4", "2"))
                .hasMessageContaining("assignee is not user-4");
        // Delegating 3 to 4 makes the task pending. Completing by 4 only resolves it back to owner
        // 3, and a second completion by 4 fails the owner check. Only 3's acceptance routes the
        // result and ends the process.
        actCamundaTaskService.delegateTask(taskId, "3", "4");
        assertRefused(complete(3, taskId, Map.of("result", "approve")), "assignee is not user-3");
        ok(complete(4, taskId, Map.of("result", "done")));
        assertRefused(complete(4, taskId, Map.of("result", "approve")), "owner is not user-4");
        ok(complete(3, taskId, Map.of("result", "approve")));
        assertThat(get(1, "/eds/ops/act/procs?done=true&defKey=" + key).get("total").asInt()).isOne();

        // A transfer replaces the assignee with no way back, so 3 is refused and 4's single
        // completion ends the process.
        String transferred = taskIdOf(start(key, 1));
        actCamundaTaskService.claimTask(transferred, "3");
        actCamundaTaskService.transferTask(transferred, "3", "4");
        assertRefused(complete(3, transferred, Map.of("result", "approve")), "assignee is not user-3");
        ok(complete(4, transferred, Map.of("result", "approve")));
        assertThat(get(1, "/eds/ops/act/procs?done=true&defKey=" + key).get("total").asInt()).isEqualTo(2);
    }

    @Test
    void externalTasksAreFetchedLockedCompletedAndRetried() {
        String key = newKey("external");
        String topic = key + "-topic";
        // The submit task, then an external service task on the topic, then approve. Starting the
        // process completes submit, so the process stops at the external task.
        String defId = deploy(Bpmn.createExecutableProcess(key).startEvent()
                .userTask("submit").serviceTask("send").camundaExternalTask(topic)
                .userTask("approve").endEvent().done());
        setWorkers(defId, "approve", "to", "edp.iam.user", "2");
        String procId = start(key, 1);

        List<EdpActExternalTask> active = actExternalTaskService.getActiveTasks(topic);
        assertThat(active).hasSize(1);
        assertThat(active.get(0).getProc().getId()).isEqualTo(procId);
        List<EdpActExternalTask> fetched = new ArrayList<>();
        // The fetch hands each locked task to the callback, tagged with its task key and the
        // worker id.
        actExternalTaskService.taskAndProcessTask(topic, "w1", fetched::add);
        assertThat(fetched).extracting(EdpActExternalTask::getDefKey, EdpActExternalTask::getWorker)
                .containsExactly(tuple("send", "w1"));
        String taskId = fetched.get(0).getId();

        // After the failure, an immediate fetch by w2 gets nothing. The engine clock is moved 61
        // seconds ahead and w2 then receives the task; the reset in finally puts later code back
        // on real time.
        actExternalTaskService.handleFailure(taskId, "w1", "mail server down");
        fetched.clear();
        actExternalTaskService.taskAndProcessTask(topic, "w2", fetched::add);
        assertThat(fetched).isEmpty();
        try {
            ClockUtil.setCurrentTime(new Date(System.currentTimeMillis() + 61_000));
            actExternalTaskService.taskAndProcessTask(topic, "w2", fetched::add);
        } finally {
            ClockUtil.reset();
        }
        assertThat(fetched).hasSize(1);

        // Completing the external task as w2 clears the topic, and the process moves on to approve
        // for user 2.
        actExternalTaskService.completeTask(taskId, "w2");
        assertThat(actExternalTaskService.getActiveTasks(topic)).isEmpty();
        assertThat(todoTaskId(2, key)).isEqualTo(taskIdOf(procId));
    }

    @Test
    void queryServiceGivesATaskAndTheTodosOfItsProcess() {
        String key = newKey("query");
        deployApproval(key, "2");
        String procId = start(key, 1);
        String taskId = taskIdOf(procId);

        // The view that getTask returns carries the process id and definition key, not the task's
        // own id.
        assertThat(actQueryService.getTask(taskId).getId()).isEqualTo(procId);
        assertThat(actQueryService.getTask(taskId).getDefKey()).isEqualTo(key);
        assertThat(actQueryService.getProcTodos(procId)).extracting(EdpActResultView::getTaskId)
                .containsExactly(taskId);
    }

    /**
     * The submit log records worker 9 rather than initiator 1, so the host's worker resolver is
     * expected to take part, while approve still goes to user 2.
     */
    @Test
    void aWorkerResolverOfTheHostComesBeforeTheDefaultOne() {
        String key = newKey("hosted");
        deployApproval(key, "2");
        String procId = start(key, 1);

        List<? extends EdpActResultView> logs = actQueryService.getTraceLogs(procId);
        assertThat(logs.get(1).getTaskKey()).isEqualTo("submit");
        assertThat(logs.get(1).getWorker()).isEqualTo(9L);
        assertThat(todoTasks(2, key)).hasSize(1);
    }
}
