/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.SQLObject;
import org.jboss.capedwarf.common.sql.Table;

/**
 * Maps an entity by reflection: the table from @Table (else the simple class name), a column for
 * every getter marked @Column, set back through the setter of the same property. Numbers,
 * booleans and enums are INTEGER columns, since selection arguments are bound as strings.
 */
public class AbstractSQLiteEntityModel<T> implements SQLiteEntityModel<T> {
    public static final String PK = "pk";

    private final Class<T> type;
    private final String table;
    private final List<Property> properties = new ArrayList<Property>();

    public AbstractSQLiteEntityModel(Class<T> type) {
        this.type = type;
        Table t = type.getAnnotation(Table.class);
        this.table = t != null ? t.name() : type.getSimpleName();
        for (Method getter : type.getMethods()) {
            Column column = getter.getAnnotation(Column.class);
            if (column == null || getter.getParameterTypes().length > 0)
                continue;
            String name = getter.getName();
            String suffix = name.startsWith("is") ? name.substring(2) : name.substring(3);
            try {
                Method setter = type.getMethod("set" + suffix, getter.getReturnType());
                String columnName = column.name().length() > 0 ? column.name() : Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
                properties.add(new Property(columnName, getter, setter));
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("No setter for " + name + " in " + type.getName(), e);
            }
        }
    }

    public String getTable() {
        return table;
    }

    public String getCreateTable() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append(PK).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Property p : properties)
            sql.append(", ").append(p.column).append(' ').append(sqlType(p.getter.getReturnType()));
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> c) {
        if (c == byte[].class)
            return "BLOB";
        if (c == String.class)
            return "TEXT";
        if (c == Double.class || c == double.class || c == Float.class || c == float.class)
            return "REAL";
        return "INTEGER";
    }

    public ContentValues getContentValues(T entity) {
        ContentValues values = new ContentValues();
        for (Property p : properties) {
            Object value;
            try {
                value = p.getter.invoke(entity);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + p.column + " of " + entity, e);
            }
            if (value == null)
                values.putNull(p.column);
            else if (value instanceof byte[])
                values.put(p.column, (byte[]) value);
            else if (value instanceof String)
                values.put(p.column, (String) value);
            else if (value instanceof Boolean)
                values.put(p.column, ((Boolean) value) ? 1L : 0L);
            else if (value instanceof Enum)
                values.put(p.column, (long) ((Enum<?>) value).ordinal());
            else if (value instanceof Double || value instanceof Float)
                values.put(p.column, ((Number) value).doubleValue());
            else
                values.put(p.column, ((Number) value).longValue());
        }
        return values;
    }

    public T read(Cursor cursor) {
        try {
            T entity = type.newInstance();
            ((SQLObject) entity).setPk(cursor.getLong(cursor.getColumnIndexOrThrow(PK)));
            for (Property p : properties) {
                int index = cursor.getColumnIndexOrThrow(p.column);
                p.setter.invoke(entity, cursor.isNull(index) ? null : value(cursor, index, p.getter.getReturnType()));
            }
            return entity;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read a row of " + table, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Cursor cursor, int index, Class<?> c) {
        if (c == byte[].class)
            return cursor.getBlob(index);
        if (c == String.class)
            return cursor.getString(index);
        if (c == Boolean.class || c == boolean.class)
            return cursor.getLong(index) != 0;
        if (c == Integer.class || c == int.class)
            return cursor.getInt(index);
        if (c == Double.class || c == double.class)
            return cursor.getDouble(index);
        if (c == Float.class || c == float.class)
            return cursor.getFloat(index);
        if (c.isEnum())
            return ((Class<? extends Enum>) c).getEnumConstants()[cursor.getInt(index)];
        return cursor.getLong(index);
    }

    public EntityListener onUpdate() {
        return null;
    }

    public String toString() {
        return "EntityModel[" + table + "]";
    }

    private static class Property {
        final String column;
        final Method getter;
        final Method setter;

        Property(String column, Method getter, Method setter) {
            this.column = column;
            this.getter = getter;
            this.setter = setter;
        }
    }
}
