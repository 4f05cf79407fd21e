/*
 * Gives BaseFilePickerActivity a File-based picker: getFragment creates a FileListFragment, passes
 * it the start path, mode, multiple-selection and directory-creation flags, and returns it.
 */
package net.pelnolin.notlog.filepicker;

import java.io.File;

import unnamed.BaseFilePickerActivity;
import unnamed.FileListFragment;
import unnamed.FilePickerFragment;

public class FilePickerActivity extends BaseFilePickerActivity<File> {
    @Override
    protected FilePickerFragment<File> getFragment(String startPath, int mode, boolean allowMultiple,
                                                   boolean allowDirCreate) {
        FilePickerFragment<File> fragment = new FileListFragment();
        fragment.setArgs(startPath, mode, allowMultiple, allowDirCreate);
        return fragment;
    }
}
