/*
 * Describes a wall listing request: a WallType plus either a text query or an offset and limit.
 * Requests are built through four static factories. An instance made with the implicit no-argument
 * constructor starts with a null type, offset 0 and limit Integer.MAX_VALUE until readJSONObject
 * fills it in. Query and connected searches keep that default limit.
 */
package com.zaldefen.livewall.common;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WallSearch implements JSONAware {
    private WallType type;
    private String query;
    private int offset;
    /**
     * Default for searches that set no limit, so query and connected searches send 2147483647.
     */
    private int limit = Integer.MAX_VALUE;

    public static WallSearch top(int offset, int limit) {
        WallSearch search = new WallSearch();
        search.type = WallType.TOP;
        search.offset = offset;
        search.limit = limit;
        return search;
    }

    public static WallSearch latest(int offset, int limit) {
        WallSearch search = new WallSearch();
        search.type = WallType.LATEST;
        search.offset = offset;
        search.limit = limit;
        return search;
    }

    /**
     * Offset stays 0 and limit stays at its default.
     */
    public static WallSearch query(String query) {
        WallSearch search = new WallSearch();
        search.type = WallType.QUERY;
        search.query = query;
        return search;
    }

    public static WallSearch connected() {
        WallSearch search = new WallSearch();
        search.type = WallType.CONNECTED;
        return search;
    }

    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        JSONUtils.writeEnum(jsonObject, "type", type);
        if (query != null)
            jsonObject.put("query", query);
        jsonObject.put("offset", offset);
        jsonObject.put("limit", limit);
    }

    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        // A missing type falls back to TOP, but offset and limit use getInt and so throw
        // JSONException when absent.
        type = JSONUtils.readEnum(jsonObject, "type", WallType.TOP, WallType.class);
        // The null default keeps a missing query null.
        query = jsonObject.optString("query", null);
        offset = jsonObject.getInt("offset");
        limit = jsonObject.getInt("limit");
    }

    public WallType getType() {
        return type;
    }

    public String getQuery() {
        return query;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
