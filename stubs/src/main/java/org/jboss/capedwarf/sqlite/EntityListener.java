/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * Called around a write of an entity.
 */
public interface EntityListener {
    void action(SQLiteDatabase db, Object entity, Phase phase);
}
