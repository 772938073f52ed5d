package com.el.edp.util;

import com.el.core.web.OpResult;

import lombok.Getter;

/**
 * Stand-in for the platform's operation exception (com.el.edp.util): a refusal that names its
 * result.
 */
@Getter
public class EdpOpException extends RuntimeException {

    private final OpResult result;

    public EdpOpException(OpResult result) {
        super(result.getName());
        this.result = result;
    }

}
