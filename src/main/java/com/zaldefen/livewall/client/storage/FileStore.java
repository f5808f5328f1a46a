/*
 * Keeps files for one named store in a subdirectory of the app's cache, preferring the external
 * cache and falling back to the internal one. init or initRoot must run before any other instance
 * method, because each builds names against root. Files are named rootName_id plus an extension.
 * storeFile writes a stream to such a name, move renames a temporary file into the scheme, and
 * getFileForId finds it again by id alone.
 */
package com.zaldefen.livewall.client.storage;

import android.os.Environment;
import android.util.Log;

import com.zaldefen.livewall.client.WallApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.jboss.capedwarf.common.tools.IOUtils;

public class FileStore {
    private File root;
    private String rootName;

    public FileStore(String rootName) {
        this.rootName = rootName;
    }

    public String getRootName() {
        return rootName;
    }

    public void init() throws IOException {
        initRoot();
    }

    protected void setRoot(File root) {
        this.root = root;
    }

    public File getRoot() {
        return root;
    }

    /**
     * A mounted external state only selects the external cache as first choice. If initDir throws
     * there, the error is logged and the internal cache is used instead, so only a failure on the
     * internal cache reaches the caller.
     */
    public void initRoot() throws IOException {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageWriteable;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
        } else {
            mExternalStorageWriteable = false;
        }

        File dir;

        if (mExternalStorageWriteable) {
            try {
                dir = WallApplication.getAppContext().getExternalCacheDir();
                initDir(dir);
                return;
            } catch (IOException err) {
                Log.e("LiveWall", "Failed to use external storage(SD) for temporary images.", err);
            }
        }

        dir = WallApplication.getAppContext().getCacheDir();
        initDir(dir);
    }

    /**
     * root is assigned only after the directory exists and a temp file could be created and
     * deleted in it. A failed probe throws and leaves the previous root in place, which lets
     * initRoot retry with the other cache.
     */
    private void initDir(File dir) throws IOException {
        File root = new File(dir, getRootName());
        if (!root.isDirectory()) {
            if (!root.mkdirs()) {
                throw new IOException("Failed to create root dir: " + root);
            }
        }

        // checks that the directory is writable
        File outputFile = File.createTempFile("test_" + System.currentTimeMillis(), ".tmp", root);
        outputFile.delete();

        this.root = root;
    }

    /**
     * File.length() is also 0 for a missing file, and deleting a missing file fails, so a
     * nonexistent file ends in IOException rather than false.
     */
    public static boolean deleteIfEmpty(File file) throws IOException {
        if (file.length() == 0) {
            boolean del = file.delete();
            if (!del) {
                throw new IOException("Failed to delete file: " + file);
            }
            return true;
        }

        return false;
    }

    /**
     * Keeps everything from the first dot after the last underscore as the extension. For example,
     * "temp123.tmp" has no underscore, so the search starts at 0, finds ".tmp", and in an "images"
     * store the file becomes "images_abc.tmp" for id "abc". The name must contain such a dot,
     * otherwise substring(-1) throws.
     */
    public File move(File temp, String id) throws IOException {
        String name = temp.getName();

        int epos = name.indexOf(".", name.lastIndexOf("_") + 1);

        name = getRootName() + "_" + id + name.substring(epos);

        File dest = new File(getRoot(), name);

        // renameTo can fail, for example when temp and dest lie on different filesystems. In that
        // case the bytes are copied and the source is then deleted.
        boolean renamed = temp.renameTo(dest);
        if (!renamed) {
            // fall back to copy and delete

            ensureParent(dest);

            FileInputStream in = new FileInputStream(temp);
            FileOutputStream out;
            try {
                out = new FileOutputStream(dest);
            } catch (IOException e) {
                // Closes the already opened input stream when the output cannot be opened, then
                // rethrows the error.
                in.close();
                throw e;
            }
            IOUtils.copyAndClose(in, out);
            temp.delete();
        }

        return dest;
    }

    public static void ensureParent(File path) {
        File parent = path.getParentFile();

        if (!parent.isDirectory()) {
            boolean ok = parent.mkdirs();

            if (!ok) {
                throw new RuntimeException("Failed to create directory: " + parent);
            }
        }
    }

    /**
     * Builds the name only and creates nothing on disk. The extension must carry its own leading
     * dot, e.g. ".jpg".
     */
    public File createFile(String id, String extension) throws IOException {
        return new File(getRoot(), rootName + "_" + id + extension);
    }

    public File storeFile(String id, String extension, InputStream inStream) throws IOException {
        File outFile = createFile(id, extension);
        ensureParent(outFile);

        IOUtils.copyAndClose(inStream, new FileOutputStream(outFile));

        return outFile;
    }

    /**
     * Matches files named rootName_key followed by a dot and any extension. The dot in the prefix
     * keeps key "a" from matching "images_ab.jpg". Returns null when nothing matches and throws
     * IllegalStateException when more than one does.
     */
    public File getFileForId(String key) {
        String name = getRootName() + "_" + key;

        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File file, String fileName) {
                return fileName.startsWith(prefix);
            }

            private String prefix = name + ".";
        };

        File result = null;
        String[] files = root.list(filter);
        if (files != null && files.length != 0) {
            if (files.length > 1) throw new IllegalStateException("Multiple files for id: " + Arrays.asList(files));
            result = new File(root, files[0]);
        }
        return result;
    }
}
