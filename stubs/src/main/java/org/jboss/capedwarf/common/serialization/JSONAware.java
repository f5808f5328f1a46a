/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.common.serialization;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that writes itself into, and reads itself from, a JSON object.
 */
public interface JSONAware {
    void writeJSONObject(JSONObject jsonObject) throws JSONException;

    void readJSONObject(JSONObject jsonObject) throws JSONException;
}
