package com.el.core.util;

/**
 * Stand-in for the platform's SQL helpers (com.el.core): the quoted literal of a like pattern,
 * quotes escaped, for SQL that concatenates it.
 */
public abstract class SqlUtil {

    public enum SqlLikeOption {
        RIGHT_SIDE
    }

    /**
     * 'value' matched anywhere: '%value%'.
     */
    public static String toSqlLikeString(String value) {
        return toSqlLiteral("%" + value + "%");
    }

    /**
     * 'value' matched at the start: 'value%'.
     */
    public static String toSqlLikeString(String value, SqlLikeOption option) {
        return toSqlLiteral(value + "%");
    }

    private static String toSqlLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

}
