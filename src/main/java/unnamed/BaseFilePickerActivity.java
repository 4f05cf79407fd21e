package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

/**
 * Hosts the picker fragment that a subclass supplies for its path type T. The options come from
 * the intent extras; the result is RESULT_OK with the picked Uri as data, or RESULT_CANCELED.
 */
public abstract class BaseFilePickerActivity<T> extends Activity {
    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";
    public static final String EXTRA_MODE = "nononsense.intent.MODE";
    public static final String EXTRA_ALLOW_CREATE_DIR = "nononsense.intent.ALLOW_CREATE_DIR";
    public static final String EXTRA_ALLOW_MULTIPLE = Intent.EXTRA_ALLOW_MULTIPLE;

    /** Mode 0 picks a file, mode 1 picks a folder. */
    public static final int MODE_FILE = 0;
    public static final int MODE_DIR = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        // On a restart the fragment manager brings the earlier fragment back by itself.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String startPath = intent.getStringExtra(EXTRA_START_PATH);
            if (startPath == null) {
                startPath = Environment.getExternalStorageDirectory().getPath();
            }
            FilePickerFragment<T> fragment = getFragment(startPath,
                    intent.getIntExtra(EXTRA_MODE, MODE_FILE),
                    intent.getBooleanExtra(EXTRA_ALLOW_MULTIPLE, false),
                    intent.getBooleanExtra(EXTRA_ALLOW_CREATE_DIR, false));
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** Makes the fragment that browses from startPath with the given options. */
    protected abstract FilePickerFragment<T> getFragment(String startPath, int mode,
                                                         boolean allowMultiple,
                                                         boolean allowDirCreate);

    /** Finishes with RESULT_OK and uri as data, or with RESULT_CANCELED when uri is null. */
    public void finishWith(Uri uri) {
        if (uri == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().setData(uri));
        }
        finish();
    }
}
