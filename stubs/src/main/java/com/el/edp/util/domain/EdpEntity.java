package com.el.edp.util.domain;

import lombok.Data;

/**
 * Stand-in for the platform's entity base (com.el.edp.util): the generated id of a row.
 */
@Data
public class EdpEntity {

    private Long id;

}
