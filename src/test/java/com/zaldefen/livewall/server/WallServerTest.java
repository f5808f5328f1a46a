/*
 * Tests the replacement server through the client's own proxies. proxy() builds each interface
 * from the Configuration that the factory lookup supplies and wraps it in ResponseFacade. signIn()
 * validates a fresh anonymous user under a registration id and installs it as the app's user, so
 * later calls act as the user signed in last. The shared server instance is only read to see what
 * was pushed to a device.
 */
package com.zaldefen.livewall.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldefen.livewall.TestServer;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.common.AuthInfo;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.common.spi.InstanceFactoryUtils;
import com.zaldefen.livewall.connect.server.ResponseFacade;
import com.zaldefen.livewall.connect.server.ServerProxy;
import com.zaldefen.livewall.connect.server.SignInProxy;
import com.zaldefen.livewall.connect.server.StorageProxy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.entity.ByteArrayEntity;
import org.jboss.capedwarf.common.tools.IOUtils;
import org.jboss.capedwarf.connect.config.Configuration;
import org.jboss.capedwarf.connect.server.ServerProxyFactory;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server replacement through the app's own client side: the Dev configurations,
 * RestServerProxyHandler and ResponseFacade; the token comes from the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class WallServerTest {

    /**
     * Set once before any test runs, so both tests share the same server and its users, walls and
     * stored files.
     */
    private static WallServer server;

    @BeforeClass
    public static void start() {
        server = TestServer.get();
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type) {
        // Configuration.class is a raw type, so the factory's create() result is used unchecked as
        // Configuration<T>.
        Configuration<T> config = InstanceFactoryUtils.findFactory(WallServerTest.class.getClassLoader(), Configuration.class).create(type);
        return ResponseFacade.create(type, ServerProxyFactory.create(config));
    }

    private static UserInfo signIn(String regId) throws Exception {
        // the app's own first sign-in finishes first, so it can't replace this user
        TestServer.await(() -> !WallApplication.getAppContext().isValidationInProgress());
        SignInProxy signIn = proxy(SignInProxy.class);
        // A fresh AuthInfo from create() gives a new anonymous user on each call; the regId is set
        // before validate() so that device is registered to receive that user's pushes.
        AuthInfo auth = signIn.create();
        auth.setRegId(regId);
        UserInfo user = signIn.validate(auth);
        user.setUuid(auth.getUuid());
        // From here on proxy calls carry this user's token, so the most recent signIn decides who
        // the caller is.
        WallApplication.getAppContext().setUserInfo(user);
        return user;
    }

    @Test
    public void wallsMembersAndMessages() throws Exception {
        UserInfo friend = signIn("reg-friend");
        UserInfo owner = signIn("reg-owner");
        // Two sign-ins with different regIds must give two distinct users with positive ids.
        assertTrue(owner.getId() > 0 && !owner.getId().equals(friend.getId()));
        ServerProxy server = proxy(ServerProxy.class);

        WallInfo wall = new WallInfo();
        wall.setName("Shared");
        wall.setPath("images/backgrounds/night.png");
        long wallId = server.createWall(wall).getId();
        assertTrue(wallId > 0);
        // A WallInfo with no name is refused with id -1 instead of creating a wall.
        assertEquals(-1, server.createWall(new WallInfo()).getId());

        UserInfo member = new UserInfo();
        // Only the id is set, so the friend is looked up by id alone.
        member.setId(friend.getId());
        assertEquals(Status.SEND_OK, server.add(wallId, member));
        // The owner was created by signIn just above, so the wall made in this test is expected to
        // be its only wall and first in the list.
        WallInfo found = server.getWalls().getWallInfos().get(0);
        assertEquals("Shared", found.getName());
        assertEquals(owner.getId(), found.getOwnerId());
        // Owner plus the added friend.
        assertEquals(2, found.getMembers().size());

        com.zaldefen.livewall.common.Message message = new com.zaldefen.livewall.common.Message();
        message.setType(com.zaldefen.livewall.common.ItemType.TextWallItem);
        message.put("text", "hi");
        // A counter of 1 means exactly one device was reached: the friend's, since the sender's
        // own devices are skipped.
        assertEquals(1, server.send(wallId, message).getCounter());
        assertEquals(1, server.pushWall(wallId).getCounter());
        // The text message is at index 1 because the friend's device already got a push at index
        // 0, when the friend was added to the wall.
        assertTrue(WallServerTest.server.pushed("reg-friend").get(1).contains("\"text\":\"hi\""));
    }

    @Test
    public void uploadAndDownloadTheSameBytes() throws Exception {
        signIn("reg-storage");
        StorageProxy storage = proxy(StorageProxy.class);
        ByteArrayEntity entity = new ByteArrayEntity(new byte[]{1, 2, 3, 4});
        entity.setContentType("image/png");
        String key = storage.upload(entity).getKey();
        InputStream in = storage.download(key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the whole download into memory and closes the stream, so the bytes can be
        // compared.
        IOUtils.copyAndClose(in, out);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, out.toByteArray());
        try {
            storage.download("no-such-key");
            fail("unknown key answered");
        } catch (IllegalStateException expected) {
            // An unknown key is expected to surface as an IllegalStateException whose message
            // carries the HTTP code 404.
            assertTrue(expected.getMessage().contains("404"));
        }
    }
}
