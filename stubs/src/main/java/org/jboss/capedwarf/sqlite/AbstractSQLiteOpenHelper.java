/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jboss.capedwarf.common.sql.SQLObject;

/**
 * Keeps one table for every registered entity model, and reads and writes entities through them.
 * The static members work on the database of the calling thread's open transaction, else on that
 * of the helper last created.
 */
public abstract class AbstractSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final Map<Class<?>, SQLiteEntityModel<?>> models = Collections.synchronizedMap(new LinkedHashMap<Class<?>, SQLiteEntityModel<?>>());
    private static volatile AbstractSQLiteOpenHelper current;
    private static final ThreadLocal<SQLiteDatabase> transaction = new ThreadLocal<SQLiteDatabase>();

    protected AbstractSQLiteOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
        current = this;
    }

    /**
     * The model of the class, registered on first use.
     */
    @SuppressWarnings("unchecked")
    public static <T> SQLiteEntityModel<T> getEntityModel(Class<T> clazz) {
        synchronized (models) {
            SQLiteEntityModel<T> model = (SQLiteEntityModel<T>) models.get(clazz);
            if (model == null) {
                model = new AbstractSQLiteEntityModel<T>(clazz);
                models.put(clazz, model);
            }
            return model;
        }
    }

    public static SQLiteDatabase getDB() {
        SQLiteDatabase db = transaction.get();
        return db != null ? db : current.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (models) {
            for (SQLiteEntityModel<?> model : models.values())
                db.execSQL("DROP TABLE IF EXISTS " + model.getTable());
        }
        createTables(db);
    }

    private static void createTables(SQLiteDatabase db) {
        synchronized (models) {
            for (SQLiteEntityModel<?> model : models.values())
                db.execSQL(model.getCreateTable());
        }
    }

    /**
     * Inserts an unsaved entity, updates a saved one by its key.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void insertOrUpdate(SQLiteDatabase db, SQLObject entity) {
        SQLiteEntityModel model = getEntityModel(entity.getClass());
        if (entity.getPk() == null) {
            insert(db, model, entity);
        } else {
            EntityListener listener = model.onUpdate();
            if (listener != null) listener.action(db, entity, Phase.BEFORE);
            db.update(model.getTable(), model.getContentValues(entity), AbstractSQLiteEntityModel.PK + " = ?", toSelectionArgs(entity.getPk()));
            if (listener != null) listener.action(db, entity, Phase.AFTER);
        }
    }

    /**
     * Inserts the entity, sets its key and returns it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Long insert(SQLiteDatabase db, SQLiteEntityModel model, SQLObject entity) {
        long pk = db.insertOrThrow(model.getTable(), null, model.getContentValues(entity));
        entity.setPk(pk);
        return pk;
    }

    public static <T> List<T> select(SQLiteDatabase db, SQLiteEntityModel<T> model, String selection, String[] selectionArgs, String orderBy, String limit) {
        List<T> result = new ArrayList<T>();
        Cursor cursor = db.query(model.getTable(), null, selection, selectionArgs, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext())
                result.add(model.read(cursor));
        } finally {
            cursor.close();
        }
        return result;
    }

    public static <T> T getSingleResult(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Booleans become 1 or 0 and enums their ordinal, as they are stored.
     */
    public static String[] toSelectionArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            Object o = values[i];
            if (o instanceof Boolean)
                o = ((Boolean) o) ? 1 : 0;
            else if (o instanceof Enum)
                o = ((Enum<?>) o).ordinal();
            args[i] = o == null ? null : String.valueOf(o);
        }
        return args;
    }

    /**
     * Deletes a saved entity; one that was never saved is left alone.
     */
    public static void delete(SQLObject entity) {
        if (entity == null || entity.getPk() == null)
            return;
        getDB().delete(getEntityModel(entity.getClass()).getTable(), AbstractSQLiteEntityModel.PK + " = ?", toSelectionArgs(entity.getPk()));
    }

    public void begin() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        transaction.set(db);
    }

    public void commit() {
        getDB().setTransactionSuccessful();
    }

    /**
     * The transaction is left unmarked, so end() rolls it back.
     */
    public void rollback() {
    }

    public void end() {
        SQLiteDatabase db = getDB();
        db.endTransaction();
        if (!db.inTransaction())
            transaction.remove();
    }

    public <T> T load(Class<T> clazz, Long pk) {
        if (pk == null)
            return null;
        return getSingleResult(select(clazz, AbstractSQLiteEntityModel.PK + " = ?", toSelectionArgs(pk), null, "1"));
    }

    public <T> List<T> select(Class<T> clazz, String selection, String[] selectionArgs, String orderBy, String limit) {
        return select(getWritableDatabase(), getEntityModel(clazz), selection, selectionArgs, orderBy, limit);
    }
}
