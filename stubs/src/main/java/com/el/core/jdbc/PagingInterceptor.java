package com.el.core.jdbc;

import com.el.core.domain.PagingQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's MyBatis paging plugin (com.el.core): a mapper call whose @Param
 * arguments hold a PagingQuery returns that page only, and the query's total is set to the count
 * of all the matches.
 */
@Component
@Intercepts(@Signature(type = Executor.class, method = "query",
        args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}))
public class PagingInterceptor implements Interceptor {

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        Optional<PagingQuery> paging = findPagingQuery(invocation.getArgs()[1]);
        if (paging.isEmpty()) {
            return invocation.proceed();
        }
        PagingQuery query = paging.get();
        List<?> rows = (List<?>) invocation.proceed();
        query.setTotal(rows.size());
        if (query.getLimit() == 0) {
            return rows;
        }
        int from = Math.min(query.getOffset(), rows.size());
        int to = Math.min(from + query.getLimit(), rows.size());
        return new ArrayList<>(rows.subList(from, to));
    }

    private Optional<PagingQuery> findPagingQuery(Object parameter) {
        if (!(parameter instanceof Map)) {
            return Optional.empty();
        }
        return ((Map<?, ?>) parameter).values().stream()
                .filter(PagingQuery.class::isInstance)
                .map(PagingQuery.class::cast)
                .findFirst();
    }

}
