/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.common.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jboss.capedwarf.common.tools.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UTF-8 JSON of a JSONAware instance; GZIPPED is the same, gzipped.
 */
public class JSONSerializator implements Serializator {
    public static final Serializator INSTANCE = new JSONSerializator(false);
    public static final Serializator GZIPPED = new JSONSerializator(true);

    private static final String UTF_8 = "UTF-8";
    private final boolean gzip;

    private JSONSerializator(boolean gzip) {
        this.gzip = gzip;
    }

    public byte[] serialize(Object instance) throws IOException {
        if (instance instanceof JSONAware == false)
            throw new IOException("Not JSONAware: " + instance);
        byte[] bytes;
        try {
            bytes = JSONUtils.toJSON((JSONAware) instance).toString().getBytes(UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (gzip == false)
            return bytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(baos);
        out.write(bytes);
        out.close();
        return baos.toByteArray();
    }

    public <T> T deserialize(InputStream stream, Class<T> type) throws IOException {
        if (JSONAware.class.isAssignableFrom(type) == false)
            throw new IOException("Not JSONAware: " + type.getName());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        IOUtils.copyAndClose(gzip ? new GZIPInputStream(stream) : stream, baos);
        try {
            JSONObject json = new JSONObject(new String(baos.toByteArray(), UTF_8));
            return type.cast(JSONUtils.fromJSON(json, type.asSubclass(JSONAware.class)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

}
