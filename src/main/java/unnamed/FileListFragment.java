/*
 * Supplies the picker fragment's path operations for the local file system. Paths are plain File
 * objects, Uris are file Uris, and folder creation makes one level inside the folder shown.
 */
package unnamed;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picker fragment over the local file system, with java.io.File as the path type.
 */
public class FileListFragment extends FilePickerFragment<File> {
    @Override
    protected File getPath(String path) {
        return new File(path);
    }

    @Override
    protected File getParent(File file) {
        return file.getParentFile();
    }

    /** An unreadable folder gives an empty list. */
    @Override
    protected List<File> listFiles(File dir) {
        File[] files = dir.listFiles();
        // File.listFiles returns null for an unreadable folder or a path that is not a folder, and
        // that becomes an empty list here.
        return files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
    }

    @Override
    protected String getName(File file) {
        return file.getName();
    }

    @Override
    protected boolean isDir(File file) {
        return file.isDirectory();
    }

    @Override
    protected Uri toUri(File file) {
        return Uri.fromFile(file);
    }

    @Override
    protected File mkdir(File parent, String name) {
        File dir = new File(parent, name);
        // mkdir returns false when the folder already exists or its parent does not. The null then
        // tells the fragment not to list the folder again.
        return dir.mkdir() ? dir : null;
    }
}
