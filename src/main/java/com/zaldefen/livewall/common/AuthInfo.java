/*
 * Holds the credentials of one sign-in (the service it came from, an identifier, a code, access
 * and refresh tokens, two expiry numbers and a registration id) and moves them to and from a
 * JSONObject. writeJSONObject leaves out each string field that is null, but always writes both
 * expiry numbers, which default to 0. readJSONObject turns an absent or empty uuid, code, access
 * token or refresh token back into null, so those fields keep their nulls across a round trip.
 * Reading fails with a JSONException when either expiry key is missing.
 */
package com.zaldefen.livewall.common;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo implements JSONAware {

	private static final String SERVICE = "service";
	private static final String UUID = "uuid";
	private static final String CODE = "code";
	private static final String REFRESH_TOKEN = "refreshToken";
	private static final String ACCESS_TOKEN = "accessToken";
	private static final String EXPIRES_IN = "expiresIn";
	private static final String EXPIRES_AT = "expiresAt";
	private static final String REG_ID = "regId";

	private Service service;
	private String uuid;
	private String code;
	private String refreshToken;
	private String accessToken;
	private long expiresIn;
	private long expiresAt;
	private String regId;

	public enum Service {
		GOOGLE, FACEBOOK, ANONYMOUS;
	}

	public AuthInfo() {
	}

	public AuthInfo(final Service service, final String uuid) {
		this.service = service;
		this.uuid = uuid;
	}

	public Service getService() {
		return service;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(final String uuid) {
		this.uuid = uuid;
	}

	public String getCode() {
		return code;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public void setAccessToken(final String accessToken) {
		this.accessToken = accessToken;
	}

	public void setRefreshToken(final String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(final long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(final long expiresAt) {
		this.expiresAt = expiresAt;
	}

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }


    @Override
    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        JSONUtils.writeEnum(jsonObject, SERVICE, service);
        if (uuid != null)
            jsonObject.put(UUID, uuid);
        if (code != null)
            jsonObject.put(CODE, code);
        if (accessToken != null)
            jsonObject.put(ACCESS_TOKEN, accessToken);
        if (refreshToken != null)
            jsonObject.put(REFRESH_TOKEN, refreshToken);
        if (regId != null)
            jsonObject.put(REG_ID, regId);
        jsonObject.put(EXPIRES_IN, expiresIn);
        jsonObject.put(EXPIRES_AT, expiresAt);
    }

    @Override
    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        // A missing service key yields the null default passed here.
        service = JSONUtils.readEnum(jsonObject, SERVICE, null, Service.class);
        // optString gives an empty string for a missing key, so an empty value is mapped back to
        // null to match the writer, which skips null fields.
        uuid = jsonObject.optString(UUID);
        if ("".equals(uuid)) {
            uuid = null;
        }
        code = jsonObject.optString(CODE);
        if ("".equals(code)) {
            code = null;
        }
        accessToken = jsonObject.optString(ACCESS_TOKEN);
        if ("".equals(accessToken)) {
            accessToken = null;
        }
        refreshToken = jsonObject.optString(REFRESH_TOKEN);
        if ("".equals(refreshToken)) {
            refreshToken = null;
        }
        // Unlike the fields above, regId passes null as the default, so a missing key reads as
        // null but a stored empty string stays empty.
        regId = jsonObject.optString(REG_ID, null);
        // getLong throws JSONException if the key is absent.
        expiresIn = jsonObject.getLong(EXPIRES_IN);
        expiresAt = jsonObject.getLong(EXPIRES_AT);
    }
}
