/*
 * Implements the server proxy interface on top of the offline-aware base. Connect, disconnect,
 * send, pushWall, changeBackground, add and removeFromWall are wrapped as operations, so they are
 * saved while offline and replayed by sync. Registration, wall creation and deletion, ping and the
 * read calls go straight to the proxy and get no offline fallback.
 */
package com.zaldefen.livewall.client.connect;

import android.content.Context;

import com.zaldefen.livewall.common.CounterInfo;
import com.zaldefen.livewall.common.DeviceInfo;
import com.zaldefen.livewall.common.Message;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.StatusInfo;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.common.UserInfos;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.common.WallInfos;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.util.HashSet;
import java.util.Set;

/**
 * ServerProxyFacade
 */
public class ServerProxyFacade extends AbstractProxyFacade<ServerProxy> implements ServerProxy {

    public ServerProxyFacade(Context context) {
        super(ServerProxy.class, context);
    }

    public DeviceInfo register(String deviceRegId) {
        return getProxy().register(deviceRegId);
    }

    public Status unregister(String deviceRegId) {
        return getProxy().unregister(deviceRegId);
    }

    public DeviceInfo updateRegistration(String oldDeviceRegId, String newDeviceRegId) {
        return getProxy().updateRegistration(oldDeviceRegId, newDeviceRegId);
    }

    public Status connect(Long wallId) {
        // Connect and disconnect share one operation type and differ only in its boolean.
        return execute(new Connect(wallId, true));
    }

    public Status disconnect(Long wallId) {
        return execute(new Connect(wallId, false));
    }

    public StatusInfo createWall(WallInfo wallInfo) {
        // Calls the proxy directly, even though a CreateWall operation type is available;
        // CreateWall is not in the replay set either.
        return getProxy().createWall(wallInfo);
    }

    public Status deleteWall(Long id) {
        return getProxy().deleteWall(id);
    }

    public Status ping() {
        return getProxy().ping();
    }

    public CounterInfo send(Long wallId, Message message) {
        // Send reads the wall id from the message, so the server call uses message.getWallId() and
        // not this wallId argument.
        return execute(new Send(message));
    }

    public WallInfos getWalls() {
        return getProxy().getWalls();
    }

    public CounterInfo pushWall(Long wallId) {
        return execute(new Msgs(wallId));
    }

    public UserInfo getUser(Long userId) {
        return getProxy().getUser(userId);
    }

    public UserInfos getFriends() {
        return getProxy().getFriends();
    }

    public Status changeBackground(Long wallId, String background) {
        return execute(new ChangeBackground(wallId, background));
    }

    public Status add(Long wallId, UserInfo userInfo) {
        return execute(new Add(wallId, userInfo));
    }

    public StatusInfo createInviteAppLink(Long wallId) {
        return getProxy().createInviteAppLink(wallId);
    }

    public Status removeFromWall(Long wallId) {
        return execute(new RemoveFromWall(wallId));
    }

    /**
     * Lists the six operation types that sync reads back from the database; results of a replayed
     * call are not returned to any caller.
     */
    protected Set<Class<? extends Executable>> executables() {
        final Set<Class<? extends Executable>> set = new HashSet<Class<? extends Executable>>();
        set.add(Connect.class);
        set.add(Send.class);
        set.add(Msgs.class);
        set.add(Add.class);
        set.add(RemoveFromWall.class);
        set.add(ChangeBackground.class);
        return set;
    }
}
