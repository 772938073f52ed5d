package com.el.core.domain;

import lombok.Data;

/**
 * Stand-in for the platform's paging query (com.el.core): offset and limit of a page, where a limit
 * of 0 means no paging, and the total that a paged query sets once it has counted the matches.
 */
@Data
public class PagingQuery {

    private int offset;

    private int limit;

    private long total;

}
