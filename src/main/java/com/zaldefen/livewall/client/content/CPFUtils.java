/*
 * Maps each CPF value to one shared ContentProviderFactory. The assets factory lists and opens
 * through the context's AssetManager; the external factory resolves each path against the app's
 * external files directory. Neither factory keeps state, and each create call builds a new
 * provider bound to the given context.
 */
package com.zaldefen.livewall.client.content;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CPFUtils {
    private static final ContentProviderFactory ASSETS = new ContentProviderFactory() {
        @Override
        public ContentProvider create(final Context context) {
            final AssetManager assets = context.getAssets();
            return new ContentProvider() {
                @Override
                public String[] list(String path) throws IOException {
                    return assets.list(path);
                }

                @Override
                public InputStream getResource(String path) throws IOException {
                    return assets.open(path);
                }
            };
        }
    };

    private static final ContentProviderFactory EXTERNAL = new ContentProviderFactory() {
        @Override
        public ContentProvider create(final Context context) {
            return new ContentProvider() {
                @Override
                public String[] list(String path) throws IOException {
                    // The directory is looked up on every call; File.list returns null when the
                    // path is not a readable directory.
                    File ext = context.getExternalFilesDir(null);
                    return new File(ext, path).list();
                }

                @Override
                public InputStream getResource(String path) throws IOException {
                    File ext = context.getExternalFilesDir(null);
                    // Opening a missing file throws FileNotFoundException, which is an
                    // IOException.
                    return new FileInputStream(new File(ext, path));
                }
            };
        }
    };

    /**
     * Returns the same factory instance on every call for a given value.
     */
    public static ContentProviderFactory getFactory(CPF cpf) {
        switch (cpf) {
            case ASSEST:
                return ASSETS;
            case EXTERNAL:
                return EXTERNAL;
            default:
                throw new IllegalArgumentException("Should not be here, no such cpf: " + cpf);
        }
    }

}
