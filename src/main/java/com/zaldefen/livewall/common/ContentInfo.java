/*
 * A record of one announced content item, holding only its name, which can be stored in
 * content_tbl and converted to and from JSON. DynamicImages saves it through the database. The
 * getter carries the @Column mark. A null name is left out of the JSON, and a missing key reads
 * back as null.
 */
package com.zaldefen.livewall.common;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.SQLObject;
import org.jboss.capedwarf.common.sql.Table;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Announced new content: the name of its folder.
 */
@Table(name = "content_tbl")
public class ContentInfo extends SQLObject implements JSONAware {

    private String name;

    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        if (name != null)
            jsonObject.put("name", name);
    }

    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        name = jsonObject.optString("name", null);
    }

    @Column
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
