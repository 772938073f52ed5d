package com.el.edp.bpm;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.edp.bpm.api.java.runtime.model.EdpActDocView;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcView;
import com.el.edp.bpm.spi.java.runtime.EdpActAbstractWorkerResolver;
import com.el.edp.bpm.spi.java.runtime.EdpActFaultEvent;
import com.el.edp.bpm.spi.java.runtime.EdpActTodoEvent;
import com.el.edp.bpm.spi.java.runtime.EdpActWorkerResolver;
import com.el.edp.bpm.support.mapper.entity.EdpActProcEntity;
import com.el.edp.host.EdpBpmHostApplication;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.camunda.bpm.model.bpmn.Bpmn;
import org.camunda.bpm.model.bpmn.BpmnModelInstance;
import org.camunda.bpm.model.bpmn.instance.Process;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

/**
 * Boots the host application on a random port and calls it over HTTP as a user would.
 */
@SpringBootTest(classes = {EdpBpmHostApplication.class, EdpBpmTestSupport.TestHost.class},
        webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class EdpBpmTestSupport {

    // This counter is static, so it keeps counting across test classes in one JVM. Both newKey and
    // startProcess advance it.
    private static final AtomicInteger KEYS = new AtomicInteger();

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected ObjectMapper objectMapper;

    @Autowired
    protected TestHost host;

    /**
     * What the host application adds in the tests: it records the module's events.
     */
    @TestConfiguration
    public static class TestHost {

        /**
         * The list is never cleared here, so it collects events from every test that shares the
         * context, and tests must pick out their own. A copy-on-write list lets a test iterate it
         * while events are added.
         */
        public final List<ApplicationEvent> events = new CopyOnWriteArrayList<>();

        @EventListener({EdpActTodoEvent.class, EdpActFaultEvent.class})
        void record(ApplicationEvent event) {
            events.add(event);
        }

        /**
         * Resolves the documents of the processes whose key begins with hosted: initiator 9.
         */
        @Bean
        EdpActWorkerResolver hostedWorkerResolver() {
            // This resolver applies only to process keys starting with hosted. It reports
            // initiator 9 for any document id, whoever actually started the process.
            return new EdpActAbstractWorkerResolver() {
                @Override
                public boolean supports(EdpActProcView proc) {
                    return proc.getDefKey().startsWith("hosted");
                }

                @Override
                public Optional<? extends EdpActDocView> resolveDocument(long docId) {
                    return Optional.of(EdpActProcEntity.builder().docId(docId).initiator(9).build());
                }
            };
        }
    }

    protected static String newKey(String prefix) {
        // For example, prefix repo with the counter at 4 gives repo5.
        return prefix + KEYS.incrementAndGet();
    }

    /**
     * submit, then approve; approve true ends the process, false goes back to submit.
     */
    protected static BpmnModelInstance approvalModel(String key) {
        // The name "Process " + key is what nameLike filters match. The gateway's conditions read
        // the variable approve, so completing approve must supply it as a boolean.
        return Bpmn.createExecutableProcess(key).name("Process " + key)
                .startEvent()
                .userTask("submit").name("Submit")
                .userTask("approve").name("Approve")
                .exclusiveGateway("decision")
                .condition("approved", "${approve}").endEvent()
                .moveToLastGateway()
                .condition("rejected", "${!approve}").connectTo("submit")
                .done();
    }

    // The user id goes in the X-User-Id header, and the body is null for GET and DELETE.
    // TestRestTemplate returns 4xx and 5xx responses instead of throwing, and the raw String body
    // lets tests inspect refusal messages.
    protected ResponseEntity<String> call(HttpMethod method, long user, String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-User-Id", String.valueOf(user));
        return rest.exchange(path, method, new HttpEntity<>(body, headers), String.class);
    }

    protected JsonNode ok(ResponseEntity<String> response) {
        // The body is the assertion description, so a failure shows the server's message.
        assertThat(response.getStatusCode().is2xxSuccessful()).as(response.getBody()).isTrue();
        try {
            // An empty response gives null instead of a parse error; other parse failures are
            // wrapped unchecked.
            return response.getBody() == null ? null : objectMapper.readTree(response.getBody());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Any 4xx or 5xx status passes the status check. An empty reason makes the body check always
    // true.
    protected static void assertRefused(ResponseEntity<String> response, String why) {
        assertThat(response.getStatusCode().isError()).isTrue();
        assertThat(response.getBody()).contains(why);
    }

    protected JsonNode get(long user, String path) {
        return ok(call(HttpMethod.GET, user, path, null));
    }

    protected ResponseEntity<String> upload(String fileName, String content) {
        var body = new LinkedMultiValueMap<String, Object>();
        // The getFilename override gives the part a file name, so it is sent as a file upload
        // under the field bpmnFile. Uploads are always made as user 1.
        body.add("bpmnFile", new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return fileName;
            }
        });
        return call(HttpMethod.POST, 1, "/eds/ops/bpm/defs", body);
    }

    /**
     * Deploys the model and returns its definition id.
     */
    protected String deploy(BpmnModelInstance model) {
        // The key is the id of the model's first Process element, and it also names the uploaded
        // file.
        String key = model.getModelElementsByType(Process.class)
                .iterator().next().getId();
        return ok(upload(key + ".bpmn", Bpmn.convertToString(model))).get("id").asText();
    }

    /**
     * Deploys the approval model of the key with the approvers (user ids) as the approve task's team.
     */
    protected String deployApproval(String key, String... approvers) {
        String defId = deploy(approvalModel(key));
        // The approvers become the approve task's to workers, taken from the user source.
        setWorkers(defId, "approve", "to", "edp.iam.user", approvers);
        return defId;
    }

    protected void setWorkers(String defId, String taskKey, String workType, String source,
            String... members) {
        // Members go as a JSON array. The call must succeed, or the test fails here.
        ok(call(HttpMethod.PUT, 1, "/eds/ops/bpm/defs/" + defId + "/tasks/" + taskKey + "/" + workType,
                Map.of("source", source, "members", List.of(members))));
    }

    protected ResponseEntity<String> startProcess(String key, long initiator, String no) {
        // docId is 1000 plus the next counter value; with the counter at 7, it is 1007. The raw
        // response is returned so callers can assert a refusal.
        return call(HttpMethod.POST, initiator, "/docs/" + key,
                Map.of("no", no, "docId", 1000 + KEYS.incrementAndGet(),
                        "docName", "Doc " + no, "docInfo", "info " + no));
    }

    /**
     * Starts a process of the key and returns its id.
     */
    protected String start(String key, long initiator) {
        // The document number comes from newKey, such as N-12.
        return ok(startProcess(key, initiator, newKey("N-"))).get("id").asText();
    }

    protected JsonNode todoTasks(long user, String key) {
        return get(user, "/eds/api/act/todo_tasks?defKey=" + key).get("rows");
    }

    protected String todoTaskId(long user, String key) {
        // On an empty list, get(0) gives null, and the chained get then throws a
        // NullPointerException.
        return todoTasks(user, key).get(0).get("taskId").asText();
    }

    protected ResponseEntity<String> complete(long user, String taskId, Map<String, Object> result) {
        // The result map is the request body, posted as the given user.
        return call(HttpMethod.POST, user, "/eds/api/act/tasks/" + taskId, result);
    }
}
