/*
 * Read-only view of a business document tied to a process, with numeric document and initiator
 * IDs, their string forms hidden from JSON, and ordering by document ID.
 */
package com.el.edp.bpm.api.java.runtime.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.annotation.Nonnull;

public interface EdpActDocView extends Comparable<EdpActDocView> {

    long getDocId();

    default @JsonIgnore String getStringDocId() {
        return String.valueOf(getDocId());
    }

    long getInitiator();

    default @JsonIgnore String getStringInitiator() {
        return String.valueOf(getInitiator());
    }

    /**
     * Orders by docId alone, so two views with the same docId compare as equal even when their
     * other fields differ.
     */
    @Override
    default int compareTo(@Nonnull EdpActDocView another) {
        return Long.compare(getDocId(), another.getDocId());
    }

    String getNo();

    String getDocName();

    String getDocInfo();
}
