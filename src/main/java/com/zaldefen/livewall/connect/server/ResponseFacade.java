/*
 * Wraps a service interface in a dynamic proxy that calls a delegate and checks each result with a
 * validator chosen by the method's declared return type. Validators sit in a static map that the
 * static initializer fills once, and return types without a validator pass unchecked. A failed
 * check throws the unchecked ResponseException.
 */
package com.zaldefen.livewall.connect.server;

import com.zaldefen.livewall.common.AuthInfo;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.StatusInfo;
import com.zaldefen.livewall.common.UserInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Perform a simple sanity check of returned data.
 * It requires not null, etc.
 */
public class ResponseFacade {
    /**
     * Keyed by exact class, so a method declared to return a subclass of a registered type finds
     * no validator.
     */
    private static final Map<Class, Validator> map = new HashMap<Class, Validator>();

    static {
        add(Status.class, new StatusValidator());
        add(StatusInfo.class, new StatusInfoValidator());
        add(AuthInfo.class, new AuthInfoValidator());
        add(UserInfo.class, new UserInfoValidator());
    }

    /**
     * This typed helper ensures each validator is registered under its own class.
     */
    private static <T> void add(Class<T> clazz, Validator<T> validator) {
        map.put(clazz, validator);
    }

    public static <T> T create(Class<T> proxyInterface, final T delegate) {
        Object result = Proxy.newProxyInstance(proxyInterface.getClassLoader(), new Class[]{proxyInterface}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    Object result = method.invoke(delegate, args);
                    Class<?> returnType = method.getReturnType();
                    // The lookup uses the declared return type, not the runtime class of the
                    // result.
                    Validator validator = map.get(returnType);
                    if (validator != null && (validator.isValid(result) == false)) {
                        throw new ResponseException(String.format("Invalid response value: %s [%s]", result, method));
                    }
                    return result;
                } catch (InvocationTargetException e) {
                    // Unwraps the delegate's exception so that callers see it directly instead of
                    // a reflection wrapper.
                    throw e.getTargetException();
                }
            }
        });
        return proxyInterface.cast(result);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static class ResponseException extends RuntimeException {
        public ResponseException(String msg) {
            super(msg);
        }
    }

    private interface Validator<T> {
        boolean isValid(T value);
    }

    private static class StatusValidator implements Validator<Status> {
        public boolean isValid(Status value) {
            return value != Status.SERVER_ERROR;
        }
    }

    private static class StatusInfoValidator implements Validator<StatusInfo> {
        public boolean isValid(StatusInfo value) {
            // Fails only for SERVER_ERROR with an id of zero or less; SERVER_ERROR with id 5 still
            // passes.
            return value.getStatus() != Status.SERVER_ERROR
                    || value.getId() > 0;
        }
    }

    private static class AuthInfoValidator implements Validator<AuthInfo> {
        public boolean isValid(AuthInfo value) {
            return value.getService() != null;
        }
    }

    private static class UserInfoValidator implements Validator<UserInfo> {
        public boolean isValid(UserInfo value) {
            // Requires a non-null, positive id, so an id of 0 makes the proxy throw
            // ResponseException.
            return value.getId() != null && value.getId() > 0;
        }
    }
}
