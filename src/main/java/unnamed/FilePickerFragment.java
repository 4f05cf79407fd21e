/*
 * Lets the user browse folders of any path type T and hands one picked Uri, or none, to the
 * hosting activity. The options arrive as arguments through setArgs. onCreateView reads them,
 * takes the folder from saved state when there is one, wires the list and buttons, and calls show.
 * show keeps entries and the adapter's labels in the same sorted order. A row tap enters a folder,
 * or in file mode finishes with that file. In folder mode only OK finishes, and it returns the
 * folder shown. Every finish, cancel included, goes through the host's finishWith.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pelnolin.notlog.R;

/**
 * Browses folders of path type T and picks a file (mode 0) or the folder shown (mode 1). The
 * subclass supplies the few path operations below; the result goes back through the hosting
 * BaseFilePickerActivity.
 */
public abstract class FilePickerFragment<T> extends Fragment {
    private static final String KEY_START_PATH = "start_path";
    private static final String KEY_MODE = "mode";
    private static final String KEY_ALLOW_MULTIPLE = "allow_multiple";
    private static final String KEY_ALLOW_DIR_CREATE = "allow_dir_create";
    /**
     * Saved-state key for the folder shown, so a recreated fragment reopens that folder instead of
     * the start path.
     */
    private static final String KEY_CURRENT = "current";

    /**
     * Index i here is row i of the adapter, so show rebuilds both together and in the same order.
     */
    private final List<T> entries = new ArrayList<T>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private Button upButton;
    private T current;
    private int mode;

    protected abstract T getPath(String path);

    /** Returns null at the root. */
    protected abstract T getParent(T file);

    protected abstract List<T> listFiles(T dir);

    protected abstract String getName(T file);

    protected abstract boolean isDir(T file);

    protected abstract Uri toUri(T file);

    /** Creates the folder name inside parent and returns it, or null on failure. */
    protected abstract T mkdir(T parent, String name);

    /** Stores the options in the arguments; call before the fragment is added. */
    public void setArgs(String startPath, int mode, boolean allowMultiple, boolean allowDirCreate) {
        // The options live in the arguments bundle, which the framework keeps across recreation,
        // so onCreateView can read them again.
        Bundle args = new Bundle();
        args.putString(KEY_START_PATH, startPath);
        args.putInt(KEY_MODE, mode);
        args.putBoolean(KEY_ALLOW_MULTIPLE, allowMultiple);
        args.putBoolean(KEY_ALLOW_DIR_CREATE, allowDirCreate);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments are read without a null check, so setArgs must have run before the view is
        // made.
        mode = args.getInt(KEY_MODE);
        // After recreation the saved folder takes precedence over the start path. For example, a
        // user who started at /sdcard and went into /sdcard/backups comes back to /sdcard/backups.
        String path = savedInstanceState == null ? args.getString(KEY_START_PATH)
                : savedInstanceState.getString(KEY_CURRENT);
        current = getPath(path);

        View view = inflater.inflate(R.layout.fragment_filepicker, container, false);
        pathView = view.findViewById(R.id.pickerPath);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.pickerList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The position maps straight into entries because show adds labels in the same
                // order.
                T entry = entries.get(position);
                if (isDir(entry)) {
                    show(entry);
                } else if (mode == BaseFilePickerActivity.MODE_FILE) {
                    // Reached only for a file in file mode. In folder mode a tap on a file does
                    // nothing.
                    finishWith(toUri(entry));
                }
            }
        });

        upButton = view.findViewById(R.id.pickerUp);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the root getParent returns null, and show has also disabled the button there.
                T parent = getParent(current);
                if (parent != null) {
                    show(parent);
                }
            }
        });
        Button newFolder = view.findViewById(R.id.pickerNewFolder);
        // The new-folder button is hidden unless the caller allowed folder creation.
        newFolder.setVisibility(args.getBoolean(KEY_ALLOW_DIR_CREATE) ? View.VISIBLE : View.GONE);
        newFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askFolderName();
            }
        });
        view.findViewById(R.id.pickerCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(null);
            }
        });
        Button ok = view.findViewById(R.id.pickerOk);
        // OK appears only in folder mode, where it returns the folder currently shown. File mode
        // finishes when a file is tapped.
        ok.setVisibility(mode == BaseFilePickerActivity.MODE_DIR ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(toUri(current));
            }
        });

        show(current);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The folder is saved as its Uri's path and turned back into T by getPath. getPath must
        // therefore accept what toUri(...).getPath() produces.
        outState.putString(KEY_CURRENT, toUri(current).getPath());
    }

    /** Lists dir, folders first and each group sorted by name; folders end in "/". */
    private void show(T dir) {
        // current is set first, so the up button, the new-folder dialog and the saved state all
        // refer to the folder now shown.
        current = dir;
        pathView.setText(toUri(dir).getPath());
        // Up is disabled at the root, where getParent returns null.
        upButton.setEnabled(getParent(dir) != null);

        entries.clear();
        entries.addAll(listFiles(dir));
        // Folders sort before files, and names within each group compare ignoring case. For
        // example, music/, A.txt and Backups/ come out as Backups/, music/, A.txt.
        Collections.sort(entries, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                if (isDir(a) != isDir(b)) {
                    return isDir(a) ? -1 : 1;
                }
                return getName(a).compareToIgnoreCase(getName(b));
            }
        });
        // The adapter is emptied and refilled from the sorted entries, so each label lines up with
        // its entry by index.
        adapter.clear();
        for (T entry : entries) {
            // The trailing slash only marks folders in the visible label. getName itself stays
            // without it.
            adapter.add(isDir(entry) ? getName(entry) + "/" : getName(entry));
        }
    }

    /** Asks a name and creates that folder in the one shown, which is then listed again. */
    private void askFolderName() {
        final EditText name = new EditText(getActivity());
        name.setHint(R.string.picker_folder_name);
        name.setSingleLine(true);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.picker_new_folder)
                .setView(name)
                .setPositiveButton(R.string.picker_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank or whitespace-only names are ignored. A failed mkdir leaves the
                        // list as it was, with no message.
                        String text = name.getText().toString().trim();
                        if (text.length() > 0 && mkdir(current, text) != null) {
                            // The shown folder is listed again, so the new folder appears in its
                            // sorted place without being entered.
                            show(current);
                        }
                    }
                })
                .setNegativeButton(R.string.picker_cancel, null)
                .show();
    }

    /**
     * The host must be a BaseFilePickerActivity, because the cast relies on it.
     */
    private void finishWith(Uri uri) {
        ((BaseFilePickerActivity<?>) getActivity()).finishWith(uri);
    }
}
