/*
 * Static helpers that convert between numeric and string ids, take the key out of a process
 * definition id, and store or read the document id as the "docId" process variable.
 */
package com.el.edp.bpm.support.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.delegate.VariableScope;

public abstract class EdpBpmUtil {

    private static final String V_DOC_ID = "docId";

    public static String toStringId(long id) {
        return String.valueOf(id);
    }

    /**
     * Null or non-numeric input raises NumberFormatException.
     */
    public static long toNumberId(String id) {
        return Long.parseLong(id);
    }

    /**
     * Takes the text before the first colon, so "leave:3:901" gives "leave"; an id with no colon
     * is rejected, and a null id throws NullPointerException.
     */
    public static String toDefKey(String defId) {
        var index = defId.indexOf(':');
        if (index == -1) {
            throw new IllegalArgumentException("[EDP-BPM] Unknonw format of process definition id: " + defId);
        }
        return defId.substring(0, index);
    }

    /**
     * The caller's map is never changed; the result is read-only, and any docId already in the map
     * is overwritten.
     */
    public static Map<String, Object> withDocumentId(Map<String, Object> varMap, long docId) {
        if (varMap.isEmpty()) {
            return Collections.singletonMap(V_DOC_ID, docId);
        }

        var m = new HashMap<>(varMap);
        m.put(V_DOC_ID, docId);
        return Collections.unmodifiableMap(m);
    }

    /**
     * The cast needs a Long variable, and a null value fails when unboxed to long.
     */
    public static long getDocumentId(VariableScope scope) {
        return (Long) scope.getVariable(V_DOC_ID);
    }

    public static long getDocumentId(RuntimeService runtimeService, String procId) {
        return (Long) runtimeService.getVariable(procId, V_DOC_ID);
    }

}
