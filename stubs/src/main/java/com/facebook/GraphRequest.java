/* Stand-in for the Facebook SDK 4.x sign-in and social service, which can't be had here: only the members this app calls. */
package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Graph calls answered from an in-memory store: POST to a path stores a new object made of the
 * parameters (a "data" parameter as JSON) with "from" the current account, GET reads an object by
 * its id, DELETE removes it. An unknown id answers with an error.
 */
public class GraphRequest {
    private static final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
    private static int lastId;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(accessToken, graphPath, parameters, httpMethod, null);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = execute();
        if (callback != null)
            callback.onCompleted(response);
        return response;
    }

    private GraphResponse execute() {
        synchronized (objects) {
            if (accessToken == null)
                return new GraphResponse(null, new FacebookRequestError("No access token"));
            try {
                switch (httpMethod) {
                    case POST:
                        return new GraphResponse(new JSONObject().put("id", store()), null);
                    case DELETE:
                        return objects.remove(graphPath) == null ? unknown()
                            : new GraphResponse(new JSONObject().put("success", true), null);
                    default:
                        JSONObject object = objects.get(graphPath);
                        return object == null ? unknown() : new GraphResponse(new JSONObject(object.toString()), null);
                }
            } catch (JSONException e) {
                return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
            }
        }
    }

    private GraphResponse unknown() {
        return new GraphResponse(null, new FacebookRequestError("Unknown object " + graphPath));
    }

    private String store() throws JSONException {
        String id = String.valueOf(++lastId);
        JSONObject object = new JSONObject().put("id", id);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                String value = parameters.getString(key);
                object.put(key, "data".equals(key) ? new JSONObject(value) : value);
            }
        }
        object.put("from", new JSONObject().put("id", accessToken.getUserId()).put("name", LoginManager.STAND_IN_NAME));
        objects.put(id, object);
        return id;
    }
}
