/*
 * Tests that ResponseFacade.create rejects bad responses from the wrapped proxy with
 * ResponseException. Fake backends built with java.lang.reflect.Proxy return whichever Answers
 * field matches the called method's return type. The tests check four rules: a Status of
 * SERVER_ERROR fails, a StatusInfo passes only with a positive id, an AuthInfo needs a service,
 * and a UserInfo needs a positive id.
 */
package com.zaldefen.livewall.connect.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaldefen.livewall.common.AuthInfo;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.StatusInfo;
import com.zaldefen.livewall.common.UserInfo;

import org.junit.Test;

public class ResponseFacadeTest {

    /** Answers what the test sets. */
    static class Answers {
        Status status;
        StatusInfo statusInfo;
        AuthInfo authInfo;
        UserInfo userInfo;
    }

    /**
     * The handler reads the Answers fields when a call is made, and any return type other than
     * Status or StatusInfo gets userInfo.
     */
    private static ServerProxy server(final Answers a) {
        return ResponseFacade.create(ServerProxy.class, (ServerProxy) java.lang.reflect.Proxy.newProxyInstance(
            ServerProxy.class.getClassLoader(), new Class[]{ServerProxy.class}, (p, m, args) ->
                m.getReturnType() == Status.class ? a.status : m.getReturnType() == StatusInfo.class ? a.statusInfo : a.userInfo));
    }

    private static SignInProxy signIn(final Answers a) {
        return ResponseFacade.create(SignInProxy.class, (SignInProxy) java.lang.reflect.Proxy.newProxyInstance(
            SignInProxy.class.getClassLoader(), new Class[]{SignInProxy.class}, (p, m, args) ->
                m.getReturnType() == AuthInfo.class ? a.authInfo : a.userInfo));
    }

    /**
     * fail throws an AssertionError, which the catch below does not catch, so a call that is
     * accepted makes the test fail.
     */
    private static void rejected(Runnable call) {
        try {
            call.run();
            fail("accepted");
        } catch (ResponseFacade.ResponseException expected) {
        }
    }

    @Test
    public void statusRules() {
        Answers a = new Answers();
        a.status = Status.SERVER_ERROR;
        rejected(() -> server(a).ping());
        a.status = Status.SEND_OK;
        assertEquals(Status.SEND_OK, server(a).ping());
    }

    @Test
    public void statusInfoServerErrorPassesOnlyWithPositiveId() {
        Answers a = new Answers();
        a.statusInfo = new StatusInfo(Status.SERVER_ERROR, -1);
        rejected(() -> server(a).createWall(null));
        a.statusInfo = new StatusInfo(Status.SERVER_ERROR, 4);
        // The same error status passes once the id is positive, here 4.
        assertEquals(4, server(a).createWall(null).getId());
    }

    @Test
    public void authInfoNeedsService() {
        Answers a = new Answers();
        a.authInfo = new AuthInfo();
        rejected(() -> signIn(a).create());
        a.authInfo = new AuthInfo(AuthInfo.Service.ANONYMOUS, null);
        assertEquals(AuthInfo.Service.ANONYMOUS, signIn(a).create().getService());
    }

    @Test
    public void userInfoNeedsPositiveId() {
        Answers a = new Answers();
        a.userInfo = new UserInfo();
        rejected(() -> signIn(a).userInfo());
        // The same UserInfo is changed in place. With no id, or with an id of 0, it is rejected;
        // with 9 it passes.
        a.userInfo.setId(0L);
        rejected(() -> server(a).getUser(1L));
        a.userInfo.setId(9L);
        assertEquals(Long.valueOf(9), signIn(a).validate(null).getId());
    }
}
