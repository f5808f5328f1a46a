/*
 * Storage for SQLObject entities: batch save and delete, lookup by primary key, a full listing,
 * and equality filters given as Param pairs.
 */
package com.zaldefen.livewall.client.db;

import java.util.List;

import org.jboss.capedwarf.common.sql.SQLObject;

public interface Database {
    void save(SQLObject... entities);

    <T> T get(Class<T> clazz, Long pk);

    <T> List<T> getAll(Class<T> clazz);

    void delete(SQLObject... entities);

    <T> List<T> select(Class<T> clazz, Param... keyVal);

    <T> int delete(Class<T> clazz, Param... keyVal);
}
