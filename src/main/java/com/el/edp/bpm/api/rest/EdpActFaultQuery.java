/*
 * Paging query for the fault listing, filtered by definition key and closed state.
 */
package com.el.edp.bpm.api.rest;

import com.el.core.domain.PagingQuery;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class EdpActFaultQuery extends PagingQuery {

    private String defKey;
    /**
     * This is a primitive, so an omitted flag reads as false.
     */
    private boolean closed;

}
