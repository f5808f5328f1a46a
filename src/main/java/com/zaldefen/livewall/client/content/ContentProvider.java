/*
 * Reads a tree of named resources: list a folder's entries, or open one entry as a stream.
 */
package com.zaldefen.livewall.client.content;

import java.io.IOException;
import java.io.InputStream;

public interface ContentProvider {
    String[] list(String path) throws IOException;

    InputStream getResource(String path) throws IOException;
}
