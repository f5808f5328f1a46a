/*
 * A FileStore rooted at "images" that initializes its directory in the constructor and saves each
 * stream as rootName_key.jpg.
 */
package com.zaldefen.livewall.client.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageStore extends FileStore {
    public ImageStore() throws IOException {
        super("images");
        init();
    }

    public File storeFile(String key, InputStream inStream) throws IOException {
        return super.storeFile(key, ".jpg", inStream);
    }
}
