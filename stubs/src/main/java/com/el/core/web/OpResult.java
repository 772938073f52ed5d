package com.el.core.web;

/**
 * Stand-in for the platform's operation result (com.el.core), which the result enums implement.
 */
public interface OpResult {

    String name();

    default String getName() {
        return name();
    }

}
