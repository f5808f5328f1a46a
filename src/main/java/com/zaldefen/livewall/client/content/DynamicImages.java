package com.zaldefen.livewall.client.content;

import android.content.Context;

import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.common.ContentInfo;

import java.io.IOException;

/**
 * Content that came after install: every file in each subfolder of content/ under the external
 * files dir is posted as StaticImages posts the assets. Announced content is kept in the database.
 */
public class DynamicImages {
    private static final String PREFIX = "content";

    static void load(ImageLoader loader) {
        try {
            // A missing folder lists null, so nothing is posted.
            String[] folders = CPFUtils.getFactory(CPF.EXTERNAL).create(loader.getContext()).list(PREFIX);
            if (folders != null) {
                for (String folder : folders) {
                    StaticImages.pushImage(loader, PREFIX, folder, CPF.EXTERNAL);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void newContent(Context context, ContentInfo contentInfo) {
        if (contentInfo != null) {
            DatabaseFactory.getInstance().save(contentInfo);
        }
    }
}
