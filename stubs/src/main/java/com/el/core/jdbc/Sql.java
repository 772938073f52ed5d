package com.el.core.jdbc;

import com.el.core.domain.PagingQuery;

import org.apache.ibatis.jdbc.SQL;

/**
 * Stand-in for the platform's SQL builder (com.el.core): MyBatis's SQL builder with a count and a
 * paged form of the statement built so far.
 */
public class Sql extends SQL {

    /**
     * count(*) over the FROM, JOIN and WHERE built so far; the callers add no columns before it.
     */
    public String toCountSql() {
        SELECT("count(*)");
        return toString();
    }

    /**
     * The built statement limited to the query's page, bound as parameters; a limit of 0 gives it
     * whole.
     */
    public String toPagingSql(PagingQuery query) {
        if (query.getLimit() > 0) {
            LIMIT("#{limit}");
            OFFSET("#{offset}");
        }
        return toString();
    }

}
