/*
 * Implements the public proxy interface on top of the offline-aware base. Open, like, abuse and
 * ban are wrapped as PublicOp operations, so they are saved while offline and replayed by sync.
 * getWalls goes straight to the proxy.
 */
package com.zaldefen.livewall.client.connect;

import android.content.Context;

import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.WallInfos;
import com.zaldefen.livewall.common.WallSearch;
import com.zaldefen.livewall.connect.server.PublicProxy;

import java.util.HashSet;
import java.util.Set;

/**
 * PublicProxyFacade
 */
public class PublicProxyFacade extends AbstractProxyFacade<PublicProxy> implements PublicProxy {

    public PublicProxyFacade(Context context) {
        super(PublicProxy.class, context);
    }

    /**
     * Only PublicOp rows are replayed when this facade syncs.
     */
    protected Set<Class<? extends Executable>> executables() {
        final Set<Class<? extends Executable>> set = new HashSet<Class<? extends Executable>>();
        set.add(PublicOp.class);
        return set;
    }

    public Status open(Long wallId) {
        return execute(new PublicOp(PublicOp.OpEnum.OPEN, wallId));
    }

    public WallInfos getWalls(WallSearch search) {
        // Not routed through execute, so no offline fallback applies: a failure propagates from
        // the proxy call.
        return getProxy().getWalls(search);
    }

    public Status like(Long wallId) {
        return execute(new PublicOp(PublicOp.OpEnum.LIKE, wallId));
    }

    public Status abuse(Long wallId) {
        return execute(new PublicOp(PublicOp.OpEnum.ABUSE, wallId));
    }

    public Status ban(Long wallId) {
        return execute(new PublicOp(PublicOp.OpEnum.BAN, wallId));
    }

    public Status batch() {
        // Returns FORBIDDEN without contacting the server.
        return Status.FORBIDDEN;
    }
}
