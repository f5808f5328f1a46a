/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * How one entity class maps to its table.
 */
public interface SQLiteEntityModel<T> {
    String getTable();

    String getCreateTable();

    ContentValues getContentValues(T entity);

    T read(Cursor cursor);

    /**
     * The listener run around updates, or null.
     */
    EntityListener onUpdate();
}
