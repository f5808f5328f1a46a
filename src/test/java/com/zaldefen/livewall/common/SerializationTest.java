/*
 * Round-trip tests for the JSON serializator, both plain and gzipped, on the shared data classes.
 * Each value is serialized to bytes, read back from a stream into the given class, and checked
 * field by field, including nested lists, enums, empty lists and fields left unset.
 */
package com.zaldefen.livewall.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.jboss.capedwarf.common.serialization.JSONSerializator;
import org.jboss.capedwarf.common.serialization.Serializator;
import org.junit.Test;

public class SerializationTest {

    /**
     * Serializes to a byte array and deserializes it straight back, so the test covers both
     * directions of the same serializator.
     */
    private static <T> T roundTrip(Serializator s, Object o, Class<T> type) throws Exception {
        return s.deserialize(new ByteArrayInputStream(s.serialize(o)), type);
    }

    @Test
    public void messageKeepsItsMapAndTypeGzipped() throws Exception {
        Message m = new Message();
        m.setWallId(7L);
        m.setType(ItemType.TextWallItem);
        m.put("text", "hello");
        // A list of integers must come back equal, which checks element type as well as order.
        m.put("points", Arrays.asList(1, 2, 3));
        Message back = roundTrip(JSONSerializator.GZIPPED, m, Message.class);
        assertEquals(Long.valueOf(7), back.getWallId());
        assertEquals(ItemType.TextWallItem, back.getType());
        assertEquals("hello", back.get("text"));
        assertEquals(Arrays.asList(1, 2, 3), back.get("points"));
    }

    @Test
    public void wallInfoKeepsMembersAndOwner() throws Exception {
        UserInfo u = new UserInfo();
        u.setId(300L);
        u.setName("Ann");
        u.setInviteCount(2);
        WallInfo w = new WallInfo();
        w.setWallId(5L);
        w.setName("Wall");
        w.setOwnerId(300L);
        w.setMembers(Collections.singletonList(u));
        // The wall is wrapped in a WallInfos list so the nested member list is serialized too.
        WallInfos back = roundTrip(JSONSerializator.INSTANCE, new WallInfos(Collections.singletonList(w)), WallInfos.class);
        WallInfo wb = back.getWallInfos().get(0);
        assertEquals(Long.valueOf(300), wb.getOwnerId());
        // The name set with setName is read through getFullName, while the last name, never set,
        // must stay null.
        assertEquals("Ann", wb.getMembers().get(0).getFullName());
        assertEquals(Integer.valueOf(2), wb.getMembers().get(0).getInviteCount());
        assertNull(wb.getMembers().get(0).getLastName());
    }

    @Test
    public void emptyListsStayEmptyArrays() throws Exception {
        // isEmpty would throw if a deserialized list came back null, so this also checks that
        // empty lists are not dropped.
        assertTrue(roundTrip(JSONSerializator.INSTANCE, new WallInfos(Collections.<WallInfo>emptyList()), WallInfos.class).getWallInfos().isEmpty());
        assertTrue(roundTrip(JSONSerializator.INSTANCE, new UserInfos(Collections.<UserInfo>emptyList()), UserInfos.class).getUserInfos().isEmpty());
    }

    @Test
    public void authInfoKeepsServiceAndExpiry() throws Exception {
        AuthInfo a = new AuthInfo(AuthInfo.Service.ANONYMOUS, "u-1");
        a.setExpiresIn(3600);
        a.setExpiresAt(99L);
        AuthInfo back = roundTrip(JSONSerializator.INSTANCE, a, AuthInfo.class);
        assertEquals(AuthInfo.Service.ANONYMOUS, back.getService());
        assertEquals("u-1", back.getUuid());
        assertEquals(3600, back.getExpiresIn());
        assertEquals(99L, back.getExpiresAt());
        // The access token is never set, so it must come back null rather than as a value.
        assertNull(back.getAccessToken());
    }
}
