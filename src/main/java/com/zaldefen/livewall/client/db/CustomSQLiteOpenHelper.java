/*
 * Opens the SQLite database "LivewallDB" at schema version 9 through AbstractSQLiteOpenHelper. The
 * constructor calls getEntityModel for each persisted entity class, so every model is looked up
 * before any query. delete removes rows from a class's table using that class's model, with "?"
 * placeholders in the selection filled from selectionArgs.
 */
package com.zaldefen.livewall.client.db;

import android.content.Context;

import com.zaldefen.livewall.client.connect.Add;
import com.zaldefen.livewall.client.connect.ChangeBackground;
import com.zaldefen.livewall.client.connect.Connect;
import com.zaldefen.livewall.client.connect.Download;
import com.zaldefen.livewall.client.connect.Msgs;
import com.zaldefen.livewall.client.connect.PublicOp;
import com.zaldefen.livewall.client.connect.RemoveFromWall;
import com.zaldefen.livewall.client.connect.Send;
import com.zaldefen.livewall.client.connect.Upload;
import com.zaldefen.livewall.client.graphics.LocalWall;
import com.zaldefen.livewall.client.graphics.LocalWallItem;
import com.zaldefen.livewall.common.ContentInfo;

import org.jboss.capedwarf.sqlite.AbstractSQLiteOpenHelper;

public class CustomSQLiteOpenHelper extends AbstractSQLiteOpenHelper {
    private static final String DATABASE_NAME = "LivewallDB";
    private static final int DATABASE_VERSION = 9;

    public CustomSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);

        getEntityModel(Connect.class);
        getEntityModel(Send.class);
        getEntityModel(Msgs.class);
        getEntityModel(Add.class);
        getEntityModel(ChangeBackground.class);
        getEntityModel(RemoveFromWall.class);
        getEntityModel(Upload.class);
        getEntityModel(Download.class);
        getEntityModel(PublicOp.class);
        getEntityModel(ContentInfo.class);
        getEntityModel(LocalWallItem.class);
        getEntityModel(LocalWall.class);
    }

    int delete(Class<?> clazz, String selection, String[] selectionArgs) {
        // Returns the number of rows SQLiteDatabase.delete removed.
        return getDB().delete(getEntityModel(clazz).getTable(), selection, selectionArgs);
    }
}
