package com.el.core.domain;

import java.util.List;

import lombok.Value;

/**
 * Stand-in for the platform's paging result (com.el.core): the rows of one page and the total of
 * all matches.
 */
@Value(staticConstructor = "of")
public class PagingResult<T> {

    List<T> rows;

    long total;

}
