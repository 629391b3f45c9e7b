package org.mivefen.game;

/**
 * Result values handed back to Lua: the "result" field of the init JSON, and the JSON strings that
 * Lua callbacks get.
 */
public class ApiResult {

    public static final int successed = 1;
    private static final int failure  = 0;

    public static final String json_successed = "{\"result\":" + successed + "}";
    public static final String json_failure   = "{\"result\":" + failure + "}";
}
