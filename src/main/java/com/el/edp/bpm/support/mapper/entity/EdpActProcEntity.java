/*
 * Process row joined with its business document: process fields come from the process view and
 * document fields from the document view, and the entity itself serves as an EdpActDocView.
 */
package com.el.edp.bpm.support.mapper.entity;

import com.el.edp.bpm.api.java.runtime.model.EdpActDocView;
import com.el.edp.bpm.api.java.runtime.model.EdpActProcView;
import com.el.edp.cds.api.java.EdpName;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Equality and hashCode use only id, so two entities with the same id are equal whatever their
 * document fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class EdpActProcEntity implements EdpActDocView {

    private String defKey;
    private String defId;
    @EqualsAndHashCode.Include
    private String id;

    @Getter(AccessLevel.NONE)
    private String no;

    @Getter(AccessLevel.NONE)
    private long docId;

    @Getter(AccessLevel.NONE)
    private String docName;

    @Getter(AccessLevel.NONE)
    private String docInfo;

    @Getter(AccessLevel.NONE)
    private long initiator;

    /**
     * Annotated for lookup in edp.iam.user by the initiator code; neither factory sets it.
     */
    @EdpName(source = "edp.iam.user", code = "initiator")
    private String initiatorName;

    /**
     * Copies every document field, overwriting earlier values.
     */
    public void setDoc(EdpActDocView doc) {
        no = doc.getNo();
        docName = doc.getDocName();
        docInfo = doc.getDocInfo();
        docId = doc.getDocId();
        initiator = doc.getInitiator();
    }

    /**
     * defKey and initiatorName stay null.
     */
    public static EdpActProcEntity of(EdpActProcView proc, EdpActDocView doc) {
        var entity = new EdpActProcEntity();
        entity.defId = proc.getDefId();
        entity.id = proc.getId();
        entity.setDoc(doc);
        return entity;
    }

    @Override
    public String getNo() {
        return no;
    }

    @Override
    public long getDocId() {
        return docId;
    }

    @Override
    public String getDocName() {
        return docName;
    }

    @Override
    public String getDocInfo() {
        return docInfo;
    }

    @Override
    public long getInitiator() {
        return initiator;
    }
}
