/*
 * Implements Database over a CustomSQLiteOpenHelper created on first use. Each write (save and
 * both deletes) runs between begin and end, with commit on success and rollback on any Throwable,
 * so a failure anywhere in a batch undoes the whole batch and is rethrown wrapped in a
 * RuntimeException. LocalWallItem rows are matched by uuid rather than pk: a new item whose uuid
 * already exists takes that row's pk and updates it. close drops the helper so the next call opens
 * a new one.
 */
package com.zaldefen.livewall.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zaldefen.livewall.client.graphics.LocalWallItem;

import java.util.List;

import org.jboss.capedwarf.common.sql.SQLObject;
import org.jboss.capedwarf.sqlite.AbstractSQLiteOpenHelper;
import org.jboss.capedwarf.sqlite.EntityListener;
import org.jboss.capedwarf.sqlite.Phase;
import org.jboss.capedwarf.sqlite.SQLiteEntityModel;

public class DatabaseImpl implements Database {
    private Context context;
    private CustomSQLiteOpenHelper helper;

    DatabaseImpl(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls share one helper; close resets it to null.
     */
    protected synchronized CustomSQLiteOpenHelper getHelper() {
        if (helper == null) {
            helper = new CustomSQLiteOpenHelper(context);
        }
        return helper;
    }

    synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    public void save(SQLObject... entities) {
        getHelper().begin();
        try {
            for (SQLObject entity : entities) {
                Log.d("DB", "DB save() of entity: " + entity);
                persist(entity);
            }
            getHelper().commit();
        } catch (Throwable t) {
            getHelper().rollback();
            throw new RuntimeException(t);
        } finally {
            // end runs on both paths, after commit or after rollback.
            getHelper().end();
        }
    }

    public <T> T get(Class<T> clazz, Long pk) {
        return getHelper().load(clazz, pk);
    }

    public <T> List<T> getAll(Class<T> clazz) {
        // No selection is passed, so every row of the class's table is returned.
        return getHelper().select(clazz, null, null, null, null);
    }

    public void delete(SQLObject ... entities) {
        getHelper().begin();
        try {
            for (SQLObject entity : entities) {
                CustomSQLiteOpenHelper.delete(entity);
            }
            getHelper().commit();
        } catch (Throwable t) {
            getHelper().rollback();
            throw new RuntimeException(t);
        } finally {
            getHelper().end();
        }
    }

    public <T> List<T> select(Class<T> clazz, Param... keyVal) {
        // E.g. Param("sendPk", 5) and Param("done", true) give "sendPk = ? and done = ?" with
        // ["5", "1"].
        return getHelper().select(clazz, Param.getSelect(keyVal), Param.getArguments(keyVal), null, null);
    }

    public <T> int delete(Class<T> clazz, Param... keyVal) {
        int result;
        getHelper().begin();
        try {
            // With no Param the where clause is empty, which SQLiteDatabase.delete treats as every
            // row.
            result = getHelper().delete(clazz, Param.getSelect(keyVal), Param.getArguments(keyVal));
            getHelper().commit();
        } catch (Throwable t) {
            getHelper().rollback();
            throw new RuntimeException(t);
        } finally {
            getHelper().end();
        }
        return result;
    }

    public void persist(SQLObject o) {
        // Null entries in a batch are skipped without error.
        if (o != null) {
            SQLiteDatabase db = AbstractSQLiteOpenHelper.getDB();
            if (o instanceof LocalWallItem) {
                insertOrUpdate(db, (LocalWallItem) o);
            } else {
                AbstractSQLiteOpenHelper.insertOrUpdate(db, o);
            }
        }
    }

    public Long insertOrUpdate(SQLiteDatabase db, LocalWallItem item) {
        Long pk = null;
        SQLiteEntityModel em = AbstractSQLiteOpenHelper.getEntityModel(item.getClass());
        // With no pk set, an existing row with the same uuid is looked up; none means a plain
        // insert whose result is returned, otherwise the item takes that pk and falls through to
        // the update.
        if (item.getPk() == null) {
            // Insert new if not exist
            pk = getPk(db, em, item);
            if (pk == null) {
                return AbstractSQLiteOpenHelper.insert(db, em, item);
            } else {
                item.setPk(pk);
            }
        }
        // Update based on uuid
        update(db, em, item, "uuid", item.getUuid());
        // Returns the adopted pk, or -1 when the item already had a pk and was only updated.
        return (pk != null) ? pk : -1;
    }

    private Long getPk(SQLiteDatabase db, SQLiteEntityModel em, LocalWallItem item) {
        // The query is limited to "1", so at most one matching row is read.
        final Object res = AbstractSQLiteOpenHelper.getSingleResult(AbstractSQLiteOpenHelper.select(db, em, "uuid = ?", AbstractSQLiteOpenHelper.toSelectionArgs(item.getUuid()), null, "1"));
        return res != null ? ((SQLObject) res).getPk() : null;
    }

    public int update(SQLiteDatabase db, SQLiteEntityModel em, LocalWallItem item, String field, Object value) {
        EntityListener listener = em.onUpdate();
        // The BEFORE listener fires even if no row matches; AFTER fires only when at least one row
        // changed.
        if (listener != null) listener.action(db, item, Phase.BEFORE);
        int result = db.update(em.getTable(), em.getContentValues(item), field + " = ?", AbstractSQLiteOpenHelper.toSelectionArgs(value));
        // Zero matched rows is only logged, and the caller gets 0 back.
        if (result <= 0) {
            Log.v("Ludus", "No matching entity to update: " + em + ", " + field + "=" + value);
        }
        if (listener != null && result > 0) listener.action(db, item, Phase.AFTER);
        return result;
    }
}
