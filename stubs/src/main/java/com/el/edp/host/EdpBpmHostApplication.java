package com.el.edp.host;

import com.el.edp.bpm.api.java.runtime.EdpActProcService;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcView;
import com.el.edp.bpm.api.java.runtime.model.EdpActResult;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskView;
import com.el.edp.bpm.spi.java.repository.EdpBpmTaskRecognizer;
import com.el.edp.bpm.spi.java.runtime.EdpActFlowRoute;
import com.el.edp.bpm.spi.java.runtime.EdpActFlowRouter;
import com.el.edp.bpm.starter.EdpEnableBpm;
import com.el.edp.bpm.support.mapper.entity.EdpActProcEntity;
import com.el.edp.iam.api.java.EdpIamPrincipalService;
import com.google.common.base.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the platform application that hosts the module: it enables the module, hands in the
 * SPI beans that the module has no default for, and, standing in for a business module, starts
 * the process of a document.
 */
@EdpEnableBpm
@RestController
@SpringBootApplication(scanBasePackages = {"com.el.edp.host", "com.el.core", "com.el.edp.iam",
        "com.el.edp.cds", "com.el.edp.dam"})
public class EdpBpmHostApplication {

    public static void main(String[] args) {
        SpringApplication.run(EdpBpmHostApplication.class, args);
    }

    @Autowired
    private EdpIamPrincipalService iamPrincipalService;

    @Autowired
    private EdpActProcService actProcService;

    /**
     * The task submit is the initial task of a process.
     */
    @Bean
    static EdpBpmTaskRecognizer edpBpmTaskRecognizer() {
        return "submit"::equals;
    }

    /**
     * The initiator submits; approve routes forward, reject backward, anything else passes.
     */
    @Bean
    static EdpActFlowRouter edpActFlowRouter() {
        return new EdpActFlowRouter() {
            @Override
            public String getInitiatorResult() {
                return "submit";
            }

            @Override
            public EdpActFlowRoute evaluate(Supplier<? extends EdpActTaskView> task, EdpActResult result) {
                switch (result.getResult()) {
                    case "approve":
                        return EdpActFlowRoute.forward();
                    case "reject":
                        return EdpActFlowRoute.backward();
                    default:
                        return EdpActFlowRoute.pass();
                }
            }
        };
    }

    /**
     * Starts the process of defKey for a document (no, docId, docName, docInfo) of the current user.
     */
    @PostMapping("/docs/{defKey}")
    EdpActProcView startProcess(@PathVariable String defKey, @RequestBody EdpActProcEntity doc) {
        doc.setInitiator(iamPrincipalService.getId());
        return actProcService.startProcess(defKey, doc);
    }

}
