/*
 * Drives the BPM module's definition side through the booted host. It deploys BPMN uploads, lists
 * and pages definitions, undeploys, assigns task workers, stores and resolves view definitions,
 * and calls the repository and model XML services directly. Every test except the first takes its
 * keys from newKey, so definitions that other tests leave in the shared context do not match its
 * key and name filters. Calls go over HTTP as user 1 unless another user is given. A refusal is
 * checked by an error status plus a substring of the response body.
 */
package com.el.edp.bpm;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.el.edp.bpm.api.java.repository.EdpBpmModelXmlService;
import com.el.edp.bpm.api.java.repository.EdpBpmRepositoryService;
import com.el.edp.bpm.spi.java.repository.EdpBpmViewDefResolver;
import com.el.edp.bpm.support.service.repository.model.EdpBpmElemType;
import com.el.edp.bpm.support.service.repository.model.EdpBpmModelPayload;
import com.el.edp.bpm.support.service.repository.model.EdpBpmServiceTaskDef;
import com.el.edp.bpm.support.service.repository.model.EdpBpmTaskDef;
import com.el.edp.bpm.support.service.runtime.model.EdpActProc;
import com.el.edp.bpm.support.service.runtime.model.EdpActTask;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.camunda.bpm.model.bpmn.Bpmn;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * Process definitions, their task definitions and workers, and view definitions.
 */
class EdpBpmDefinitionTest extends EdpBpmTestSupport {

    @Autowired
    private EdpBpmRepositoryService bpmRepositoryService;

    @Autowired
    private EdpBpmModelXmlService bpmModelXmlService;

    @Autowired
    private EdpBpmViewDefResolver bpmViewDefResolver;

    @Test
    void deployRecordsTheTaskDefinitionsAndRefusesWhatBringsNoNewProcess() throws Exception {
        // The path is relative to the working directory the tests run in.
        String leave = Files.readString(Path.of("examples/leave.bpmn"));
        JsonNode def = ok(upload("leave.bpmn", leave));
        assertThat(def.get("key").asText()).isEqualTo("leave");
        assertThat(def.get("name").asText()).isEqualTo("Leave request");
        // Version 1 holds because no other test shown here deploys the key leave.
        assertThat(def.get("version").asInt()).isEqualTo(1);
        assertThat(def.get("deployId").asText()).isNotBlank();

        // The expected order puts approve before submit, and only submit is reported as built in.
        JsonNode taskDefs = get(1, "/eds/ops/bpm/defs/" + def.get("id").asText() + "/tasks").get("taskDefs");
        assertThat(taskDefs).extracting(t -> t.get("key").asText() + ":" + t.get("builtIn").asBoolean())
                .containsExactly("approve:false", "submit:true");

        // Uploading the same content again deploys no new process and is refused.
        assertRefused(upload("leave.bpmn", leave), "NG_BPM_DEPLOY_NONE");
        // The model is built executable, and then the attribute is flipped, so the upload holds a
        // process that is not executable; it is refused like a duplicate.
        assertRefused(upload("idle.bpmn", Bpmn.convertToString(Bpmn.createProcess("idle").executable()
                .startEvent().endEvent().done()).replace("isExecutable=\"true\"", "isExecutable=\"false\"")),
                "NG_BPM_DEPLOY_NONE");
        // With an empty reason, the body check always passes, so only the error status is asserted
        // for content that is not BPMN.
        assertRefused(upload("notes.bpmn", "<notes/>"), "");
    }

    @Test
    void listFindsTheLatestVersionsByKeyAndNameWithTheTotalOfAllMatches() {
        // For example, list4 gives the keys list4a and list4b, both matched by keyLike=list4.
        String prefix = newKey("list");
        deploy(approvalModel(prefix + "a"));
        // This is a second version of the a key, built without a name.
        deploy(Bpmn.createExecutableProcess(prefix + "a").startEvent().userTask("submit").endEvent().done());
        deploy(approvalModel(prefix + "b"));

        JsonNode page = get(1, "/eds/ops/bpm/defs?keyLike=" + prefix + "&limit=1");
        // By default only latest versions count, one for each of the two keys, so the total is 2
        // even though limit=1 returns a single row.
        assertThat(page.get("total").asInt()).isEqualTo(2);
        assertThat(page.get("rows")).hasSize(1);
        JsonNode versions = get(1, "/eds/ops/bpm/defs?latest=false&keyLike=" + prefix);
        // With latest=false, every version counts: two of a plus one of b gives 3.
        assertThat(versions.get("total").asInt()).isEqualTo(3);
        // approvalModel names the process "Process " + key, so only the b definition's name
        // contains the pattern.
        assertThat(get(1, "/eds/ops/bpm/defs?nameLike=" + prefix + "b").get("total").asInt()).isEqualTo(1);
    }

    @Test
    void undeployIsRefusedWhileAProcessRunsUnlessForced() {
        String key = newKey("undeploy");
        String defId = deployApproval(key, "2");
        // This leaves a running instance, which blocks a plain undeploy by definition id and by
        // key alike.
        start(key, 1);

        assertRefused(call(HttpMethod.DELETE, 1, "/eds/ops/bpm/defs/" + defId, null),
                "NG_BPM_UNDEPLOY_ACTIVE");
        assertRefused(call(HttpMethod.DELETE, 1, "/eds/ops/bpm/keys/" + key, null), "NG_BPM_UNDEPLOY_ACTIVE");

        ok(call(HttpMethod.DELETE, 1, "/eds/ops/bpm/keys/" + key + "/force", null));
        assertThat(get(1, "/eds/ops/bpm/defs?keyLike=" + key).get("total").asInt()).isZero();
        assertThat(get(1, "/eds/ops/act/procs?defKey=" + key).get("total").asInt()).isZero();
        assertThat(get(1, "/eds/ops/bpm/defs/" + defId + "/tasks").get("taskDefs")).isEmpty();
        assertThat(todoTasks(2, key)).isEmpty();

        // A definition with no running process can be deleted without force. A second delete fails
        // because the definition no longer exists.
        String idle = deploy(approvalModel(newKey("idle")));
        ok(call(HttpMethod.DELETE, 1, "/eds/ops/bpm/defs/" + idle, null));
        assertRefused(call(HttpMethod.DELETE, 1, "/eds/ops/bpm/defs/" + idle, null),
                "no deployed process definition found");
    }

    @Test
    void workersOfATaskAreSetReplacedAndListedWithTheirNames() {
        String defId = deploy(approvalModel(newKey("workers")));
        String approve = "/eds/ops/bpm/defs/" + defId + "/tasks/approve/";
        assertThat(get(1, approve + "to").get("members")).isEmpty();

        setWorkers(defId, "approve", "to", "edp.iam.user", "1", "2");
        // A second call for the same task and work type replaces the members rather than adding to
        // them, so only 3 is left.
        setWorkers(defId, "approve", "to", "edp.iam.user", "3");
        setWorkers(defId, "approve", "cc", "edp.iam.group", "managers");
        // names maps each member id to its display name.
        assertThat(get(1, approve + "to").get("names").toString()).isEqualTo("{\"3\":\"Carol\"}");
        assertThat(get(1, approve + "cc").get("names").toString()).isEqualTo("{\"managers\":\"Managers\"}");

        JsonNode assignment = get(1, "/eds/ops/bpm/defs/" + defId + "/tasks");
        // The first task definition is approve, matching the order asserted in the first test.
        // taskAssignments is keyed by that id, then by work type.
        String approveId = assignment.get("taskDefs").get(0).get("id").asText();
        assertThat(assignment.get("taskAssignments").get(approveId).get("to").get("members").toString())
                .isEqualTo("[\"3\"]");

        // The built-in submit task refuses a worker assignment.
        assertRefused(call(HttpMethod.PUT, 1, "/eds/ops/bpm/defs/" + defId + "/tasks/submit/to",
                Map.of("source", "edp.iam.user", "members", new String[]{"2"})),
                "Assignment of the task has been ready");
        assertRefused(call(HttpMethod.PUT, 1, "/eds/ops/bpm/defs/" + defId + "/tasks/nope/cc",
                Map.of("source", "edp.iam.user", "members", new String[]{"2"})), "No task definition of nope");
        // A body without a source is rejected with 400 rather than a refusal message.
        assertThat(call(HttpMethod.PUT, 1, approve + "cc", Map.of("members", new String[]{"2"}))
                .getStatusCodeValue()).isEqualTo(400);
    }

    @Test
    void viewDefinitionsAreCreatedReplacedAndResolvedTaskFirst() {
        String path = "/eds/ops/bpm/view_defs/";
        // The view definition key is the process key and task key joined by a hyphen. The second
        // PUT replaces the config and omits the remark.
        ok(call(HttpMethod.PUT, 1, path + "views-approve",
                Map.of("config", "{\"form\":1}", "remark", "first")));
        ok(call(HttpMethod.PUT, 1, path + "views-approve", Map.of("config", "{\"form\":2}")));
        assertThat(get(1, path + "views-approve").get("form").asInt()).isEqualTo(2);
        // A PUT without config is rejected with 400.
        assertThat(call(HttpMethod.PUT, 1, path + "views", Map.of("remark", "no config")).getStatusCodeValue())
                .isEqualTo(400);

        EdpActTask approve = EdpActTask.builder().defKey("approve")
                .proc(EdpActProc.builder().defKey("views").build()).build();
        // A task with its own view definition resolves to it.
        assertThat(bpmViewDefResolver.resolveViewDef(approve, null)).contains("{\"form\":2}");
        ok(call(HttpMethod.PUT, 1, path + "views", Map.of("config", "{\"form\":0}")));
        EdpActTask submit = EdpActTask.builder().defKey("submit").proc(approve.getProc()).build();
        // submit has no task-level definition, so it falls back to the process-level views
        // definition that was just saved.
        assertThat(bpmViewDefResolver.resolveViewDef(submit, null)).contains("{\"form\":0}");
        EdpActTask other = EdpActTask.builder().defKey("submit")
                .proc(EdpActProc.builder().defKey("other").build()).build();
        // With neither a task nor a process definition, nothing resolves.
        assertThat(bpmViewDefResolver.resolveViewDef(other, null)).isEmpty();
    }

    @Test
    void repositoryServiceFindsSuspendsAndActivatesDefinitions() {
        String key = newKey("repo");
        String defId = deploy(approvalModel(key));
        assertThat(bpmRepositoryService.getLatestId(key)).isEqualTo(defId);
        assertThat(bpmRepositoryService.getProcess(defId).getKey()).isEqualTo(key);
        assertThatThrownBy(() -> bpmRepositoryService.getProcess("nope:1:1"))
                .hasMessageContaining("no deployed process definition found");
        assertThatThrownBy(() -> bpmRepositoryService.getLatestId("nope"))
                .hasMessageContaining("Invalid process definition key");

        bpmRepositoryService.suspendProcess(defId);
        // A suspended definition cannot start processes; activating it lets start succeed again.
        assertRefused(startProcess(key, 1, "S-1"), "Process started FAILED");
        bpmRepositoryService.activateProcess(defId);
        start(key, 1);
    }

    @Test
    void modelXmlServiceReadsDeployedAndEditingModels() {
        String key = newKey("model");
        String defId = deploy(Bpmn.createExecutableProcess(key).startEvent()
                .userTask("submit").name("Submit").camundaAssignee("1").camundaCandidateGroups("managers")
                .serviceTask("notify").name("Notify").camundaExternalTask("mail")
                .endEvent("end").done());

        // The candidate groups of the user task come back as candidateRoles.
        assertThat(bpmModelXmlService.loadUserTaskDefsInRepository(defId))
                .containsExactly(EdpBpmTaskDef.of("submit", "Submit", "1", null, "managers"))
                .first().extracting(EdpBpmTaskDef::getCandidateRoles).isEqualTo("managers");
        // The third value is the external task topic of the service task.
        assertThat(bpmModelXmlService.loadServiceTaskDefsInRepository(defId))
                .containsExactly(EdpBpmServiceTaskDef.of("notify", "Notify", "mail"));
        // contains rather than containsExactly, because the builder also generates ids for the
        // start event and sequence flows, and those are not listed.
        assertThat(bpmModelXmlService.loadElemTypesInRepository(defId))
                .contains(EdpBpmElemType.of("submit", "userTask"), EdpBpmElemType.of("notify", "serviceTask"),
                        EdpBpmElemType.of("end", "endEvent"));

        String procId = newKey("editing");
        // Saving twice under one id overwrites the first content, so loading returns exactly the
        // second XML.
        bpmModelXmlService.saveEditingModel(EdpBpmModelPayload.of(procId, "<old/>"));
        String xml = Bpmn.convertToString(approvalModel(procId));
        bpmModelXmlService.saveEditingModel(EdpBpmModelPayload.of(procId, xml));
        var out = new ByteArrayOutputStream();
        bpmModelXmlService.loadEditingModel(procId, out);
        assertThat(out.toString(StandardCharsets.UTF_8)).isEqualTo(xml);
        // User tasks are read from the editing model in document order.
        assertThat(bpmModelXmlService.loadUserTaskDefsInEditingModel(procId))
                .extracting(EdpBpmTaskDef::getKey).containsExactly("submit", "approve");

        bpmModelXmlService.deleteEditingModelStream(procId);
        // After deletion, loading throws, so out is not written again.
        assertThatThrownBy(() -> bpmModelXmlService.loadEditingModel(procId, out))
                .hasMessageContaining("No editing model");
    }
}
