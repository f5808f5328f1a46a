/*
 * Wraps another ContentProvider so a path ending in ".apng" is treated as a folder of frames:
 * listing it gives an empty array, and reading it opens the first ".png" entry the delegate lists
 * inside it. Every other path passes straight through to the delegate.
 */
package com.zaldefen.livewall.client.content;

import java.io.IOException;
import java.io.InputStream;

public class ApngHandlerContentProvider implements ContentProvider {
    private ContentProvider delegate;

    public ApngHandlerContentProvider(ContentProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] list(String path) throws IOException {
        return path.endsWith(".apng") ? new String[]{} : delegate.list(path);
    }

    @Override
    public InputStream getResource(String path) throws IOException {
        if (path.endsWith(".apng")) {
            String[] names = delegate.list(path);
            // A plain file lists as null.
            for (String name: names != null ? names : new String[0]) {
                if (name.endsWith(".png")) {
                    // E.g. "a.apng" listing ["x.txt", "f1.png", "f2.png"] opens "a.apng/f1.png";
                    // with no png entry the original path is opened.
                    path = path + "/" + name;
                    break;
                }
            }
        }

        return delegate.getResource(path);
    }
}
