/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.connect.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jboss.capedwarf.common.env.AbstractEnvironment;
import org.jboss.capedwarf.common.env.Secure;
import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONSerializator;
import org.jboss.capedwarf.connect.config.Configuration;

/**
 * POSTs each call to scheme://host:port/appContext/path?query: the query from the query
 * parameters, the body from the one other argument (JSON, or a raw entity). Secure calls take
 * the https scheme on the secure port and carry the user's token. The reply is read into the
 * method's return type. A connection failure keeps its ConnectException as the cause.
 */
public class ServerProxyHandler implements ServerProxyInvocationHandler {
    private final Configuration<?> config;
    private DefaultHttpClient client;

    public ServerProxyHandler(Configuration<?> config) {
        this.config = config;
    }

    protected ClientConnectionManager createClientConnectionManager(HttpParams params, SchemeRegistry schemeRegistry) {
        return new ThreadSafeClientConnManager(params, schemeRegistry);
    }

    protected synchronized DefaultHttpClient getClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), config.getPort()));
            registry.register(new Scheme("https", config.getSslFactory(), config.getSslPort()));
            client = new DefaultHttpClient(createClientConnectionManager(params, registry), params);
        }
        return client;
    }

    public synchronized void shutdown() {
        if (client != null) {
            client.getConnectionManager().shutdown();
            client = null;
        }
    }

    /**
     * The path of the method below the application context.
     */
    protected StringBuilder buildPath(Method method) {
        return new StringBuilder(method.getName());
    }

    protected boolean isQueryParameter(Annotation annotation) {
        return false;
    }

    protected boolean isQueryParameterRequired(Annotation annotation) {
        return false;
    }

    protected String getQueryParameterValue(Annotation annotation) {
        return null;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class)
            return method.invoke(this, args);

        boolean secure = method.isAnnotationPresent(Secure.class);
        StringBuilder url = new StringBuilder(secure ? "https" : "http").append("://").append(config.getHostName())
            .append(':').append(secure ? config.getSslPort() : config.getPort()).append('/');
        if (config.getAppContext() != null && config.getAppContext().length() > 0)
            url.append(config.getAppContext()).append('/');
        url.append(buildPath(method));

        Object body = null;
        char separator = '?';
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; args != null && i < args.length; i++) {
            Annotation query = null;
            for (Annotation a : annotations[i]) {
                if (isQueryParameter(a))
                    query = a;
            }
            if (query == null) {
                body = args[i];
            } else if (args[i] != null) {
                url.append(separator).append(getQueryParameterValue(query)).append('=').append(URLEncoder.encode(String.valueOf(args[i]), "UTF-8"));
                separator = '&';
            } else if (isQueryParameterRequired(query)) {
                throw new IllegalArgumentException("Missing query parameter " + getQueryParameterValue(query) + " of " + method);
            }
        }

        HttpPost post = new HttpPost(url.toString());
        if (body instanceof HttpEntity) {
            post.setEntity((HttpEntity) body);
        } else if (body != null) {
            ByteArrayEntity entity = new ByteArrayEntity(JSONSerializator.INSTANCE.serialize(body));
            entity.setContentType("application/json; charset=UTF-8");
            post.setEntity(entity);
        }
        if (secure) {
            AbstractEnvironment env = AbstractEnvironment.getEnvironment();
            String token = env == null ? null : env.getUserToken();
            if (token != null)
                post.setHeader(AbstractEnvironment.TOKEN_HEADER, token);
        }

        byte[] reply;
        int code;
        try {
            HttpResponse response = getClient().execute(post);
            code = response.getStatusLine().getStatusCode();
            reply = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
        } catch (IOException e) {
            post.abort();
            throw new IllegalStateException("Failed to call " + url, e);
        }
        if (code >= 300)
            throw new IllegalStateException("HTTP " + code + " from " + url + ": " + new String(reply, "UTF-8"));
        return toResult(method.getReturnType(), reply);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toResult(Class<?> type, byte[] reply) throws IOException {
        if (type == void.class)
            return null;
        if (type == InputStream.class)
            return new ByteArrayInputStream(reply);
        if (type.isEnum())
            return Enum.valueOf((Class<? extends Enum>) type, new String(reply, "UTF-8").trim());
        if (JSONAware.class.isAssignableFrom(type))
            return JSONSerializator.INSTANCE.deserialize(new ByteArrayInputStream(reply), type);
        throw new IllegalArgumentException("Unsupported return type: " + type.getName());
    }
}
