/*
 * A replayable public-wall action, one of open, like, abuse or ban, applied to a wall id through
 * the public proxy. The action is an enum whose constants each call the matching proxy method.
 * Only its ordinal and the wall id are stored in pub_op.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.connect.server.PublicProxy;

import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.Table;

/**
 * PublicOp
 */
@Table(name = "pub_op")
public class PublicOp extends Executable<PublicProxy, Status> {
    private OpEnum op;

    private Long wallId;

    public PublicOp() {
    }

    public PublicOp(OpEnum op, Long wallId) {
        this.op = op;
        this.wallId = wallId;
    }

    Status execute(PublicProxy proxy) throws Exception {
        return op.execute(proxy, getWallId());
    }

    Status offline() {
        return Status.OFFLINE;
    }

    @Column(name = "op_")
    public int getOp() {
        // The action is stored as the enum ordinal, so reordering or inserting constants changes
        // what saved rows mean.
        return op.ordinal();
    }

    public void setOp(int op) {
        // Indexes values() by the stored number, so 1 gives LIKE; a number outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        this.op = OpEnum.values()[op];
    }

    @Column
    public Long getWallId() {
        return wallId;
    }

    public void setWallId(Long wallId) {
        this.wallId = wallId;
    }

    /**
     * Each enum constant implements this method to call one proxy operation.
     */
    private interface Op {
        Status execute(PublicProxy proxy, Long wallId);
    }

    enum OpEnum implements Op {
        OPEN {
            public Status execute(PublicProxy proxy, Long wallId) {
                return proxy.open(wallId);
            }
        },
        LIKE {
            public Status execute(PublicProxy proxy, Long wallId) {
                return proxy.like(wallId);
            }
        },
        ABUSE {
            public Status execute(PublicProxy proxy, Long wallId) {
                return proxy.abuse(wallId);
            }
        },
        BAN {
            public Status execute(PublicProxy proxy, Long wallId) {
                return proxy.ban(wallId);
            }
        };
    }
}
