/*
 * Resolves a view definition for a task. It builds candidate view ids from the process and task
 * definition keys, then returns the first of them for which the mapper holds a definition.
 */
package com.el.edp.bpm.support.service.repository;

import com.el.edp.bpm.api.java.runtime.model.EdpActDocView;
import com.el.edp.bpm.api.java.runtime.model.EdpActTaskView;
import com.el.edp.bpm.spi.java.repository.EdpBpmViewDefResolver;
import com.el.edp.bpm.support.mapper.EdpBpmViewDefMapper;
import lombok.RequiredArgsConstructor;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

@RequiredArgsConstructor
public class EdpBpmDefaultViewDefResolver implements EdpBpmViewDefResolver {

    private final EdpBpmViewDefMapper bpmViewDefMapper;

    @Override
    public List<String> findViewDefIds(EdpActTaskView task, EdpActDocView doc) {
        // The task-specific id comes first and the process-wide id is the fallback; process
        // "leave" with task "approve" gives ["leave-approve", "leave"].
        return Arrays.asList(task.getProc().getDefKey() + "-" + task.getDefKey(), task.getProc().getDefKey());
    }

    @Override
    public final Optional<String> resolveViewDef(List<String> viewIds) {
        return viewIds.stream()
                .map(id -> loadViewDef(id).orElse(null))
                .filter(Objects::nonNull)
                .findFirst();
    }

    private Optional<String> loadViewDef(String id) {
        return Optional.ofNullable(bpmViewDefMapper.getViewDef(id));
    }

}
