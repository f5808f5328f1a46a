/* Replaces the app's server, which can't be had here: a small in-memory server on the JDK's HTTP
 * server, speaking the protocol of the connect.server interfaces with the app's own common/ classes. */
package com.zaldefen.livewall.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldefen.livewall.common.AuthInfo;
import com.zaldefen.livewall.common.ContentInfo;
import com.zaldefen.livewall.common.Contents;
import com.zaldefen.livewall.common.CounterInfo;
import com.zaldefen.livewall.common.DataInfo;
import com.zaldefen.livewall.common.DeviceInfo;
import com.zaldefen.livewall.common.ItemType;
import com.zaldefen.livewall.common.Message;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.StatusInfo;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.common.UserInfos;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.common.WallInfos;
import com.zaldefen.livewall.common.WallSearch;
import com.zaldefen.livewall.common.WallType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.capedwarf.common.env.AbstractEnvironment;
import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONSerializator;
import org.jboss.capedwarf.common.tools.IOUtils;

/**
 * livewall, public, signin and content on one port (8080), storage on another (8180), both on
 * 127.0.0.1. Users, walls, members, messages, devices, stored files and invite links live in memory.
 * A Facebook access token of the sign-in stand-in ("standin-fb:id:name:lastName") is trusted as it is.
 */
public class WallServer {
    public static final String FB_TOKEN_PREFIX = "standin-fb:";

    private final HttpServer api;
    private final HttpServer storage;
    private final AtomicLong ids = new AtomicLong(100);

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<Long, Wall> walls = new LinkedHashMap<>();
    private final Map<String, Long> devices = new LinkedHashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Long, Long> inviteLinks = new HashMap<>();
    private final List<ContentInfo> contents = new ArrayList<>();

    static class User {
        final UserInfo info = new UserInfo();
        int invites;
    }

    static class Wall {
        long id;
        String name;
        String path;
        long owner;
        boolean open;
        boolean banned;
        long likes;
        long abuse;
        final Set<Long> members = new LinkedHashSet<>();
        final Set<Long> connected = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();
    }

    public WallServer(int apiPort, int storagePort) throws IOException {
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
        storage = HttpServer.create(new InetSocketAddress("127.0.0.1", storagePort), 0);
        for (String context : new String[]{"/livewall/", "/public/", "/signin/", "/content/"})
            api.createContext(context, this::handle);
        storage.createContext("/storage/", this::handle);
    }

    public WallServer start() {
        api.start();
        storage.start();
        return this;
    }

    public void stop() {
        api.stop(0);
        storage.stop(0);
    }

    public int getApiPort() {
        return api.getAddress().getPort();
    }

    public int getStoragePort() {
        return storage.getAddress().getPort();
    }

    /**
     * The JSON messages pushed to a device so far, as the push service would deliver them.
     */
    public synchronized List<String> pushed(String regId) {
        return new ArrayList<>(outbox.getOrDefault(regId, new ArrayList<>()));
    }

    /**
     * Announces new content to every device, as NewContent messages.
     */
    public synchronized void addContent(String name) {
        ContentInfo info = new ContentInfo();
        info.setName(name);
        contents.add(info);
        Message m = new Message();
        m.setType(ItemType.NewContent);
        m.setContent(info);
        for (String regId : devices.keySet())
            push(regId, m);
    }

    /** A reply: an HTTP code and a body. */
    static class Reply {
        final int code;
        final byte[] body;

        Reply(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Reply json(Object o) throws IOException {
        return new Reply(200, JSONSerializator.INSTANCE.serialize(o));
    }

    private static Reply status(Status s) {
        return new Reply(200, s.name().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int code, String why) {
        return new Reply(code, why.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            IOUtils.copyAndClose(ex.getRequestBody(), body);
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            synchronized (this) {
                User caller = byToken.get(ex.getRequestHeaders().getFirst(AbstractEnvironment.TOKEN_HEADER));
                reply = route(ex.getRequestURI().getPath(), query, body.toByteArray(), ex.getRequestHeaders().getFirst("Content-Type"), caller);
            }
        } catch (RuntimeException e) {
            reply = error(400, String.valueOf(e));
        }
        // no keep-alive: the client checks no pooled connection for staleness before reusing it
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static <T> T read(byte[] body, Class<T> type) throws IOException {
        return JSONSerializator.INSTANCE.deserialize(new ByteArrayInputStream(body), type);
    }

    private static Long id(Map<String, String> query, String name) {
        String v = query.get(name);
        return v == null ? null : Long.valueOf(v);
    }

    Reply route(String path, Map<String, String> q, byte[] body, String contentType, User caller) throws IOException {
        switch (path) {
            case "/signin/create": {
                AuthInfo auth = new AuthInfo(AuthInfo.Service.ANONYMOUS, UUID.randomUUID().toString());
                auth.setExpiresIn(365L * 24 * 3600);
                auth.setExpiresAt(System.currentTimeMillis() + auth.getExpiresIn() * 1000);
                return json(auth);
            }
            case "/signin/validate":
                return validate(read(body, AuthInfo.class));
            case "/livewall/ping":
                return status(Status.SEND_OK);
            case "/livewall/user": {
                User u = users.get(id(q, "userId"));
                return u == null ? error(404, "no such user") : json(publicInfo(u));
            }
            case "/public/walls":
                return json(new WallInfos(search(read(body, WallSearch.class), caller)));
            case "/content/update":
            case "/content/reset":
                return json(new Contents(new ArrayList<>(contents)));
            case "/content/info": {
                int index = id(q, "id").intValue();
                return index >= 0 && index < contents.size() ? json(contents.get(index)) : error(404, "no such content");
            }
            case "/content/verify":
                return status(Status.FORBIDDEN);
            case "/storage/upload": {
                String key = "blob-" + ids.incrementAndGet();
                files.put(key, body);
                return json(new DataInfo(Status.SEND_OK, key));
            }
            case "/storage/download": {
                byte[] bytes = files.get(q.get("key"));
                return bytes == null ? error(404, "no such key") : new Reply(200, bytes);
            }
            default:
                break;
        }
        if (caller == null)
            return error(403, "not signed in");
        Wall wall = walls.get(id(q, "wallId"));
        switch (path) {
            case "/signin/userInfo":
                return json(caller.info);
            case "/livewall/register":
                devices.put(q.get("regId"), caller.info.getId());
                return json(new DeviceInfo("device-" + q.get("regId")));
            case "/livewall/update-reg":
                devices.remove(q.get("oldId"));
                devices.put(q.get("newId"), caller.info.getId());
                return json(new DeviceInfo("device-" + q.get("newId")));
            case "/livewall/unregister":
                return status(devices.remove(q.get("regId")) != null ? Status.SEND_OK : Status.NOOP);
            case "/livewall/create-wall": {
                WallInfo info = read(body, WallInfo.class);
                if (info.getName() == null || info.getName().trim().isEmpty())
                    return json(new StatusInfo(Status.BAD_INPUT, -1));
                Wall w = new Wall();
                w.id = ids.incrementAndGet();
                w.name = info.getName();
                w.path = info.getPath();
                w.owner = caller.info.getId();
                w.members.add(w.owner);
                w.connected.add(w.owner);
                walls.put(w.id, w);
                return json(new StatusInfo(Status.SEND_OK, w.id));
            }
            case "/livewall/walls": {
                List<WallInfo> infos = new ArrayList<>();
                for (Wall w : walls.values()) {
                    if (w.members.contains(caller.info.getId()))
                        infos.add(info(w, caller));
                }
                return json(new WallInfos(infos));
            }
            case "/livewall/friends": {
                List<UserInfo> friends = new ArrayList<>();
                for (User u : users.values()) {
                    if (u != caller && u.info.getFbId() != null)
                        friends.add(publicInfo(u));
                }
                return json(new UserInfos(friends));
            }
            default:
                break;
        }
        if (wall == null)
            return path.equals("/livewall/send") || path.equals("/livewall/msgs") ? json(CounterInfo.bad_input())
                : path.equals("/livewall/inviteLink") ? json(new StatusInfo(Status.BAD_INPUT, -1)) : status(Status.BAD_INPUT);
        long me = caller.info.getId();
        switch (path) {
            case "/livewall/send": {
                Message m = read(body, Message.class);
                m.setWallId(wall.id);
                wall.messages.add(m);
                return json(new CounterInfo(Status.SEND_OK, pushToWall(wall, m, me)));
            }
            case "/livewall/msgs":
                for (String regId : devicesOf(me)) {
                    for (Message m : wall.messages)
                        push(regId, m);
                }
                return json(new CounterInfo(Status.SEND_OK, wall.messages.size()));
            case "/livewall/add":
                return add(wall, read(body, UserInfo.class), caller);
            case "/livewall/removeFromWall":
                wall.members.remove(me);
                wall.connected.remove(me);
                return status(Status.SEND_OK);
            case "/livewall/delete-wall":
                if (wall.owner != me)
                    return status(Status.FORBIDDEN);
                walls.remove(wall.id);
                return status(Status.SEND_OK);
            case "/livewall/connect":
                wall.connected.add(me);
                return status(Status.SEND_OK);
            case "/livewall/disconnect":
                return status(wall.connected.remove(me) ? Status.SEND_OK : Status.NOOP);
            case "/livewall/changeBackground": {
                wall.path = q.get("path");
                Message m = new Message();
                m.setWallId(wall.id);
                m.setType(ItemType.BackgroundChangedAction);
                m.put("uuid", UUID.randomUUID().toString());
                m.put("path", wall.path);
                pushToWall(wall, m, me);
                return status(Status.SEND_OK);
            }
            case "/livewall/inviteLink": {
                long link = ids.incrementAndGet();
                inviteLinks.put(link, wall.id);
                return json(new StatusInfo(Status.SEND_OK, link));
            }
            case "/public/open":
                if (wall.owner != me)
                    return status(Status.FORBIDDEN);
                wall.open = true;
                return status(Status.SEND_OK);
            case "/public/like":
                wall.likes++;
                return status(Status.SEND_OK);
            case "/public/abuse":
                wall.abuse++;
                return status(Status.SEND_OK);
            case "/public/ban":
                wall.banned = true;
                return status(Status.SEND_OK);
            case "/public/batch":
                return status(Status.SEND_OK);
            default:
                return error(404, "unknown call " + path);
        }
    }

    private Reply validate(AuthInfo auth) throws IOException {
        User user = null;
        String fbId = null, name = null, lastName = null;
        if (auth.getService() == AuthInfo.Service.FACEBOOK) {
            String token = auth.getAccessToken();
            if (token == null || !token.startsWith(FB_TOKEN_PREFIX))
                return error(403, "unknown Facebook token");
            // The token is split on colons into id, name and last name, and the -1 limit keeps
            // empty trailing parts. A Facebook access token holds no such readable fields, and
            // nothing here asks Facebook who the user is.
            String[] parts = token.substring(FB_TOKEN_PREFIX.length()).split(":", -1);
            fbId = parts[0];
            name = parts.length > 1 ? parts[1] : null;
            lastName = parts.length > 2 ? parts[2] : null;
            for (User u : users.values()) {
                if (fbId.equals(u.info.getFbId()))
                    user = u;
            }
        } else if (auth.getService() != AuthInfo.Service.ANONYMOUS) {
            return error(403, "unsupported service " + auth.getService());
        }
        if (user == null && auth.getUuid() != null) {
            for (User u : users.values()) {
                if (auth.getUuid().equals(u.info.getUuid()))
                    user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.info.setId(ids.incrementAndGet());
            user.info.setUuid(auth.getUuid() != null ? auth.getUuid() : UUID.randomUUID().toString());
            users.put(user.info.getId(), user);
        }
        if (fbId != null) {
            user.info.setFbId(fbId);
            user.info.setName(name);
            user.info.setLastName(lastName);
        }
        if (user.info.getAuthToken() == null) {
            user.info.setAuthToken(UUID.randomUUID().toString());
            byToken.put(user.info.getAuthToken(), user);
        }
        if (auth.getRegId() != null)
            devices.put(auth.getRegId(), user.info.getId());
        user.info.setInviteCount(user.invites);
        return json(user.info);
    }

    private Reply add(Wall wall, UserInfo who, User caller) throws IOException {
        User user = who.getId() != null ? users.get(who.getId()) : null;
        for (User u : users.values()) {
            if (user == null && ((who.getFbId() != null && who.getFbId().equals(u.info.getFbId()))
                || (who.getGoogleId() != null && who.getGoogleId().equals(u.info.getGoogleId()))))
                user = u;
        }
        boolean self = who.getId() == null && who.getFbId() == null && who.getGoogleId() == null;
        if (self)
            user = caller;
        if (user == null)
            return status(Status.BAD_INPUT);
        if (!wall.members.add(user.info.getId()))
            return status(Status.NOOP);
        wall.connected.add(user.info.getId());
        if (!self)
            caller.invites++;
        Message m = new Message();
        m.setWallId(wall.id);
        m.setType(ItemType.UserAddedAction);
        m.put("uuid", UUID.randomUUID().toString());
        m.put("wallTitle", wall.name);
        m.put("userId", user.info.getId());
        m.put("userFullName", String.valueOf(user.info.getFullName()));
        m.put("actorId", caller.info.getId());
        m.put("actorFullName", String.valueOf(caller.info.getFullName()));
        pushToWall(wall, m, -1);
        return status(Status.SEND_OK);
    }

    private List<WallInfo> search(WallSearch search, User caller) {
        List<Wall> found = new ArrayList<>();
        for (Wall w : walls.values()) {
            if (!w.open || w.banned)
                continue;
            if (search.getType() == WallType.QUERY
                && (search.getQuery() == null || !w.name.toLowerCase().contains(search.getQuery().toLowerCase())))
                continue;
            if (search.getType() == WallType.CONNECTED
                && (caller == null || !w.connected.contains(caller.info.getId())))
                continue;
            found.add(w);
        }
        if (search.getType() == WallType.LATEST)
            found.sort(Comparator.comparingLong((Wall w) -> w.id).reversed());
        else
            found.sort(Comparator.comparingLong((Wall w) -> w.likes).reversed());
        List<WallInfo> infos = new ArrayList<>();
        long end = Math.min(found.size(), (long) search.getOffset() + search.getLimit());
        for (int i = search.getOffset(); i < end; i++)
            infos.add(info(found.get(i), caller));
        return infos;
    }

    private WallInfo info(Wall w, User caller) {
        WallInfo info = new WallInfo();
        info.setWallId(w.id);
        info.setName(w.name);
        info.setPath(w.path);
        info.setOwnerId(w.owner);
        User owner = users.get(w.owner);
        info.setOwnerName(owner == null ? null : owner.info.getFullName());
        info.setInstalls((long) w.connected.size());
        info.setLikes(w.likes);
        info.setConnected(caller != null && w.connected.contains(caller.info.getId()));
        List<UserInfo> members = new ArrayList<>();
        for (Long id : w.members)
            members.add(publicInfo(users.get(id)));
        info.setMembers(members);
        return info;
    }

    private static UserInfo publicInfo(User u) {
        UserInfo info = new UserInfo();
        info.setId(u.info.getId());
        info.setName(u.info.getName());
        info.setLastName(u.info.getLastName());
        info.setFbId(u.info.getFbId());
        info.setGoogleId(u.info.getGoogleId());
        info.setInviteCount(u.invites);
        return info;
    }

    private List<String> devicesOf(long userId) {
        List<String> regIds = new ArrayList<>();
        for (Map.Entry<String, Long> e : devices.entrySet()) {
            if (e.getValue() == userId)
                regIds.add(e.getKey());
        }
        return regIds;
    }

    /**
     * Pushes to the devices of the wall's connected users but the sender's; gives their number.
     */
    private long pushToWall(Wall wall, Message m, long sender) {
        long count = 0;
        for (Long userId : wall.connected) {
            if (userId == sender)
                continue;
            for (String regId : devicesOf(userId)) {
                push(regId, m);
                count++;
            }
        }
        return count;
    }

    /**
     * Each message is only serialized and kept per registration id for pushed() to return. Nothing
     * reaches a device, unlike the GCM push service, which delivers the message to it.
     */
    private void push(String regId, JSONAware m) {
        try {
            outbox.computeIfAbsent(regId, k -> new ArrayList<>()).add(new String(JSONSerializator.INSTANCE.serialize(m), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the server on the ports given as arguments, 8080 and 8180 by default.
     */
    public static void main(String[] args) throws IOException {
        int apiPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int storagePort = args.length > 1 ? Integer.parseInt(args[1]) : 8180;
        new WallServer(apiPort, storagePort).start();
        System.out.println("Wall server on 127.0.0.1:" + apiPort + " and storage on " + storagePort);
    }
}
