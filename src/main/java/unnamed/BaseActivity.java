/*
 * Base class for the app's screens. Subclasses supply getLayoutId and initViews. onCreate runs in
 * a fixed order: it stores the context, applies the fullscreen flag, builds the save paths, sets
 * the layout, reads the action bar, then calls handleIntent and initViews. Permission results pass
 * through EasyPermissions to onPermissionsGranted and onPermissionsDenied, which subclasses may
 * override. showLoading and hideLoading share one lazily created spinner.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.app.superphotoframer.R;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens: sets the layout, reads the intent, then lets the screen set up its
 * views. Holds what the screens share: the action bar, the permissions they ask for, the folder
 * they save into, a main-thread handler and a loading view.
 */
public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Permission sets that screens pass when they ask for access.
     */
    public final String[] cameraPermissions = {Manifest.permission.CAMERA};
    public final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Null when the theme provides no action bar, which is why the up button is guarded.
     */
    public ActionBar titleBar;
    /** Set before onCreate to show an up button that closes the screen. */
    public boolean showBackButton;
    /** Set before onCreate for a full-screen window. */
    public boolean superOnCreate;
    /** The app's folder, ending with a separator; MainActivity lists it. */
    public String saveDir;
    /** The file that an export is written to before it is shared. */
    public String tempImagePath;
    public View loadingView;

    /**
     * Bound to the main looper, so it runs posted work on the UI thread whatever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract int getLayoutId();

    public abstract void initViews(@Nullable Bundle savedInstanceState);

    public void handleIntent(Intent intent) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives any one screen, so every screen's onCreate stores the
        // same value.
        AppUtils.context = getApplicationContext();
        // Read inside onCreate, so only a value set before this call, such as by a field
        // initializer, takes effect.
        if (superOnCreate) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The external storage root followed by three string resources around the app name.
        saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.save_dir_prefix)
                + getString(R.string.app_name) + getString(R.string.save_dir_suffix);
        // One fixed name in the cache folder, so each export overwrites the previous one.
        tempImagePath = new File(getCacheDir(), "share.jpg").getAbsolutePath();
        setContentView(getLayoutId());
        titleBar = getSupportActionBar();
        if (showBackButton && titleBar != null) {
            titleBar.setDisplayHomeAsUpEnabled(true);
        }
        // handleIntent runs before initViews, so views can be set up from intent data.
        handleIntent(getIntent());
        initViews(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen instead of navigating to a parent screen.
        finish();
        return true;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Context getActivityContext() {
        return this;
    }

    /** Shows a progress spinner over the screen; may be called from any thread. */
    public void showLoading() {
        // runOnUiThread runs the code at once on the UI thread and posts it from any other thread.
        runOnUiThread(() -> {
            // The spinner is made once, centred in the content frame, and reused afterwards.
            if (loadingView == null) {
                loadingView = new ProgressBar(this);
                ((ViewGroup) findViewById(android.R.id.content)).addView(loadingView,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            loadingView.setVisibility(View.VISIBLE);
        });
    }

    /** Hides the progress spinner; may be called from any thread. */
    public void hideLoading() {
        runOnUiThread(() -> {
            // Before the first showLoading there is nothing to hide.
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /** Does what the system back does. */
    public void handleBackPressed() {
        // Calling super here goes straight to the framework's back handling, bypassing any
        // onBackPressed override in a subclass.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call back the two methods below on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * No-op defaults, so screens override only the results they care about.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
}
