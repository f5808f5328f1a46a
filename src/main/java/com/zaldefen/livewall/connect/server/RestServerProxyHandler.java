/*
 * Supplies JAX-RS-driven hooks to the capedwarf proxy handler: request paths come from @Path
 * annotations, query parameters come from @QueryParam, and HTTP connection settings are tuned
 * before the connection manager is built.
 */
package com.zaldefen.livewall.connect.server;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.jboss.capedwarf.connect.config.Configuration;
import org.jboss.capedwarf.connect.server.ServerProxyHandler;

/**
 * Proxy handler driven by JAX-RS annotations.
 */
public class RestServerProxyHandler extends ServerProxyHandler {
    public RestServerProxyHandler(Configuration config) {
        super(config);
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager(HttpParams params, SchemeRegistry schemeRegistry) {
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // 5 * 60 * 1000 = 300000 ms, which is a five-minute read timeout.
        HttpConnectionParams.setSoTimeout(params, 5 * 60 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 1024 * 8);
        // Request bodies are sent without waiting for a 100-Continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);

        return super.createClientConnectionManager(params, schemeRegistry);
    }

    @Override
    protected StringBuilder buildPath(Method method) {
        Class<?> declaringClass = method.getDeclaringClass();
        // Both the declaring interface and the method must carry @Path; for example, "signin" plus
        // "/create" gives "signin/create".
        return new StringBuilder(declaringClass.getAnnotation(Path.class).value() + method.getAnnotation(Path.class).value());
    }

    @Override
    protected boolean isQueryParameter(Annotation annotation) {
        return annotation instanceof QueryParam;
    }

    @Override
    protected boolean isQueryParameterRequired(Annotation annotation) {
        // Every @QueryParam is treated as required.
        return true;
    }

    @Override
    protected String getQueryParameterValue(Annotation annotation) {
        // The annotation's value is the parameter name, for example "wallId".
        return QueryParam.class.cast(annotation).value();
    }
}
