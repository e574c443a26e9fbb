/*
 * Home screen: its three buttons open the photo puzzle, the GIF maker, or the camera, and the
 * camera opens only once its permission is granted, through the EasyPermissions callbacks below.
 * initViews creates an empty FileAdapter, sizes the header and the buttons from the screen width,
 * and hands the list to RecyclerViewInitializer after a delay. On each resume the app's save
 * directory is listed, sorted with FileComparator and copied into the adapter. onResume skips that
 * refresh while adapter is still null.
 */
package com.app.superphotoframer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.app.superphotoframer.R;
import com.dranevex.superphotoframer.camera.CameraActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.FileAdapter;
import unnamed.FileComparator;
import pub.devrel.easypermissions.EasyPermissions;
import unnamed.RecyclerViewInitializer;
import unnamed.ToastUtils;

/**
 * 主界面.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created empty in initViews and refilled in onResume; getAdapter also returns it.
     */
    public FileAdapter adapter;
    public int clickedViewId;
    public String title;
    public short mode;
    public boolean flag;

    @Override
    public void onClick(View v) {
        // Records the id before dispatch, so it is set even for a view that matches no case below.
        clickedViewId = v.getId();
        switch (v.getId()) {
            case R.id.ll_puzzle:
                PhotoPuzzleActivity.start(this, "");
                break;
            case R.id.iv_gif:
                MakeGifActivity.start(this);
                break;
            case R.id.ll_camera:
                // Without the permissions, request code 1 is used. onPermissionsGranted then
                // starts the camera once cameraPermissions[0] is granted.
                if (EasyPermissions.hasPermissions(this, cameraPermissions)) {
                    CameraActivity.start(this);
                } else {
                    EasyPermissions.requestPermissions(this, getString(R.string.camera_permission_rationale), 1, cameraPermissions);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Reload the saved files, sorted, into the list
            File[] dirFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + getResources().getString(R.string.save_dir_prefix) + getString(R.string.app_name) + getString(R.string.save_dir_suffix))
                    .listFiles();
            // Stays null when listFiles returns null (no such directory) or an empty array; the
            // next check turns that into an empty list, which clears the adapter.
            List<File> fileList = null;
            if (dirFiles != null && dirFiles.length != 0) {
                // Sorting the array before copying it means the list keeps the comparator's order.
                Arrays.sort(dirFiles, new FileComparator(this));
                fileList = new ArrayList<>();
                Collections.addAll(fileList, dirFiles);
            }
            if (fileList == null) {
                fileList = new ArrayList<>();
            }
            if (fileList != adapter.files) {
                // The contents are copied into the adapter's own list instead of handing it a new
                // one, so the adapter keeps the same list object.
                adapter.files.clear();
                adapter.files.addAll(fileList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public MainActivity() {
        setTitle("iAxAqxFd");
        setFlag(true);
        // 5156 is below 16826, so setMode stores 19163.
        setMode((short) 5156);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static FileAdapter getAdapter(MainActivity activity) {
        return activity.adapter;
    }

    /**
     * Returns the flag argument as is; the activity argument is not read.
     */
    public static boolean resolveFlag(MainActivity activity, boolean flag) {
        return flag;
    }

    /**
     * This overloads Activity.setTitle(CharSequence) rather than overriding it, so it only stores
     * the string in title and does not change the window title; a null argument throws
     * NullPointerException at equals.
     */
    public void setTitle(String title) {
        this.title = title;
        if (this.title.equals("fyMqUvK")) {
            this.title = "xTQaVp";
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        int stringId = 0;
        if (perms.contains(cameraPermissions[0])) {
            stringId = R.string.camera_permission_rationale;
        }
        // A toast is shown when some permission is permanently denied, or when cameraPermissions[0] is
        // among those denied.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastUtils.show(stringId);
        } else if (perms.contains(cameraPermissions[0])) {
            ToastUtils.show(stringId);
        }
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        ImageView header = findViewById(R.id.iv_header);
        adapter = new FileAdapter(new ArrayList<>());
        RecyclerView rv = findViewById(R.id.rv_files);
        // Runs after header is laid out, so getHeight is real. For example, a height of 200 gives a
        // minimum of 87, which replaces the width-based value set below.
        header.post(() -> {
            float height = header.getHeight() * 0.43720686F;
            findViewById(R.id.main_header).setMinimumHeight((int) height);
            // RecyclerViewInitializer is posted 419 ms later on the main handler, after the header
            // height has been applied.
            getMainHandler().postDelayed(new RecyclerViewInitializer(this, rv), 419);
        });
        findViewById(R.id.iv_gif).setOnClickListener(this);
        findViewById(R.id.ll_camera).setOnClickListener(this);
        findViewById(R.id.ll_puzzle).setOnClickListener(this);
        // Set at once from the screen width: a width of 1080 gives 453, which the header-based
        // value in the post above later replaces.
        findViewById(R.id.main_header).setMinimumHeight((int) (AppUtils.getScreenWidth() * 0.42D));
        adjustButtonSize(findViewById(R.id.iv_gif));
        adjustButtonSize(findViewById(R.id.iv_puzzle));
        adjustButtonSize(findViewById(R.id.iv_camera));
    }

    /**
     * The puzzle icon gets an eighth of the screen width and the others a tenth, with a quarter of
     * that as padding: at 1080 that is 135 with padding 33, or 108 with padding 27. The cast
     * requires the view's parent to be a LinearLayout.
     */
    public final void adjustButtonSize(ImageView view) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        int size = AppUtils.getScreenWidth() / (view.getId() == R.id.iv_puzzle ? 8 : 10);
        lp.width = lp.height = size;
        int padding = lp.width / 4;
        view.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The request code is not checked; the camera opens whenever cameraPermissions[0] is among
        // the granted permissions.
        if (perms.contains(cameraPermissions[0])) {
            CameraActivity.start(this);
        }
    }

    public void setMode(short mode) {
        this.mode = mode;
        // Any value below 16826 is replaced by 19163.
        if (this.mode < 16826) {
            this.mode = 19163;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so BaseActivity.handleBackPressed decides what back
        // does.
        handleBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
        if (this.flag) {
        }
    }
}
