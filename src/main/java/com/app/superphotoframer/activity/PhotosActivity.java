/*
 * Shows the device's photos grouped into albums, lets the user pick one or several (or take a new
 * photo), and hands the choice back according to the start type. The caller uses start, which
 * passes the start type and a target class name; handleIntent reads them and initViews asks for
 * storage permission before setupLists builds both lists. PhotoLoader fills an album map in the
 * background and the callback posts back to the main thread to fill the grid and the album panel.
 * The selection lives in the shared SelectionManager, which the adapters, the camera result and
 * the confirm button all read, and which onDestroy clears.
 */
package com.app.superphotoframer.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.app.superphotoframer.R;
import com.dranevex.superphotoframer.bean.PhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.SneakyThrows;
import unnamed.AlbumAdapter;
import unnamed.AlbumFolder;
import unnamed.BaseActivity;
import unnamed.FileUtils;
import unnamed.PanelHideListener;
import pub.devrel.easypermissions.EasyPermissions;
import unnamed.PhotoAdapter;
import unnamed.PhotoLoader;
import unnamed.ScanCompletedListener;
import unnamed.SelectionManager;
import unnamed.ToastUtils;

/**
 * 这个界面显示相册
 */
public class PhotosActivity extends BaseActivity implements View.OnClickListener
{
    public int startType;//开始类型 0：选择多张照片，1：选择一张照片，2：选择一张照片的完整路径
    public File cameraFile; //相机的输出文件
    public PhotoLoader photoLoader;
    public PhotoLoader.Callback loadCallback;
    public AlbumAdapter albumAdapter;
    public PhotoAdapter photoAdapter;
    public LinearLayout bottomBar;
    public RecyclerView photoGrid;
    public RecyclerView albumList;
    public RelativeLayout albumPanel;
    public TextView albumTitle;
    public TextView selectedCountView;
    public int maxCount = 60; //最多可以选择的图片数量

    public float ratio;
    public float scale;
    public int threshold;
    public short code;
    public boolean visible;
    public String pendingTag;

    /**
     * Opens the picker for a result with request code 103; the calling activity must check that
     * code in its own onActivityResult to read the chosen files or path.
     */
    public static void start(Activity activity, int startType, String className)
    {
        Intent intent = new Intent(activity, PhotosActivity.class);
        intent.putExtra("AYR_KJE_KRB_STARTTYPE", startType);
        intent.putExtra("AYR_KJE_KRB_CLASSNAME", className);
        activity.startActivityForResult(intent, 103);
    }
    
    @Override
    public void handleIntent(Intent intent)
    {

        // Passing the current startType as the default keeps 0 (multi-select) when the caller sent
        // no start type.
        startType = intent.getIntExtra("AYR_KJE_KRB_STARTTYPE", startType);
        // Only used when startType is 1, where Class.forName turns this name into the activity
        // that receives the chosen path.
        targetClassName = intent.getStringExtra("AYR_KJE_KRB_CLASSNAME");
    }

    public String targetClassName;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_photos;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState)
    {
        titleBar.setTitle(getString(R.string.photos_title));
        titleBar.show();
        photoGrid = findViewById(R.id.rv_photos_grid);
        selectedCountView = findViewById(R.id.tv_selected_count);
        albumList = findViewById(R.id.rv_albums);
        albumPanel = findViewById(R.id.rl_album_panel);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        albumTitle = findViewById(R.id.tv_album_title);
        findViewById(R.id.tv_selected_count).setOnClickListener(this);
        findViewById(R.id.tv_album_title).setOnClickListener(this);
        findViewById(R.id.iv_album_arrow).setOnClickListener(this);
        findViewById(R.id.rl_album_panel).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.photo_take).setOnClickListener(this);
        //相册需要存储权限
        if (!EasyPermissions.hasPermissions(this, storagePermissions))
        {
            // Both storage and camera requests use request code 1, so onPermissionsGranted tells
            // them apart by the permissions granted, not by the code.
            EasyPermissions.requestPermissions(this, getString(R.string.storage_permission_rationale), 1, storagePermissions);
        }
        else
        {
            // Reached only when storage access is already held; otherwise setupLists runs later
            // from onPermissionsGranted.
            setupLists();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            //clear the selection
            case R.id.tv_clear:
                SelectionManager.clearSelection();
                // Clearing the shared selection alone does not update the UI, so the count badge
                // is hidden and every cell is rebound to drop its checked state.
                hideSelectedCount();
                photoAdapter.notifyDataSetChanged();
                break;
            //open or close the album panel
            case R.id.iv_album_arrow:
            case R.id.tv_album_title:
                // The panel's visibility at click time decides the direction: GONE opens it,
                // anything else closes it.
                toggleAlbumPanel(albumPanel.getVisibility() == View.GONE);
                break;
            case R.id.rl_album_panel:
                // A tap on the dimmed panel background closes the album list.
                toggleAlbumPanel(false);
                break;
            //confirm the selection
            case R.id.tv_selected_count:
                switch (startType)
                {
                    case 0: {
                        // Multi-select mode needs at least two photos: with one selected a toast
                        // is shown and the screen stays open.
                        if (SelectionManager.getSelectedCount() < 2)
                        {
                            ToastUtils.showMessage(getString(R.string.asResSelPhoLeast));
                            return;
                        }
                        Intent intent = new Intent();
                        // The selected list goes back to the caller of start under this key; the
                        // caller then receives it in onActivityResult with request code 103.
                        intent.putExtra("AYR_KJE_KRB_IMAGE_FILES", SelectionManager.selectedPhotos);
                        setResult(RESULT_OK, intent);
                        finish();
                    }break;
                    case 1:
                        try
                        {
                            // Instead of returning a result, mode 1 opens the activity named by
                            // targetClassName with the first selected photo's path and closes the
                            // picker; an unknown class name is only logged and the picker stays
                            // open.
                            Intent intent1 = new Intent(getActivityContext(), Class.forName(targetClassName));
                            intent1.putExtra("AYR_KJE_KRB_IMAGEPATH", SelectionManager.selectedPhotos.get(0).path);
                            startActivity(intent1);
                            finish();
                        }
                        catch (ClassNotFoundException e)
                        {
                            e.printStackTrace();
                        }

                        break;
                    case 2: {
                        Intent intent = new Intent();
                        // Mode 2 returns only the first selected photo's full path, under a key
                        // read from string resources.
                        intent.putExtra(getString(R.string.ayrKjeKrbImage), SelectionManager.selectedPhotos.get(0).path);
                        setResult(RESULT_OK, intent);
                        finish();
                    }break;
                }
                break;

            //take a photo
            case R.id.photo_take:
                if (!EasyPermissions.hasPermissions(this, cameraPermissions))
                {
                    EasyPermissions.requestPermissions(this, getString(R.string.camera_permission_rationale),
                            1, cameraPermissions);
                    // Returning here waits for the permission answer; onPermissionsGranted then
                    // calls launchCamera.
                    return;
                }
                launchCamera();
                break;
        }
    }

    public final void launchCamera()
    {
        // The output file is created up front with a timestamp in its name, so each shot gets a
        // distinct name under saveDir.
        cameraFile = FileUtils.createFile(saveDir + getString(R.string.camera_file_prefix) + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri outputUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            outputUri = FileProvider.getUriForFile(getActivityContext(), getActivityContext().getPackageName()
                    + getString(R.string.file_provider_suffix), cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        else
        {
            outputUri = Uri.fromFile(cameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);  // set the image file name
        // Request code 298 is what onActivityResult checks to treat the result as a camera
        // capture.
        startActivityForResult(intent, 298);
    }

    @Override
    @SneakyThrows
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 298)
            {
                // Registers the new file with the media store, then moves the grid back to the
                // top.
                scanMedia(PhotosActivity.this, cameraFile.getAbsolutePath());
                photoGrid.scrollToPosition(0);
                //only read the image size to add the new file to the list
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only width, height and MIME type are read this way; no pixel data is loaded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cameraFile.getAbsolutePath(), options);

                long duration;
                MediaMetadataRetriever retriever = null;
                try
                {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(cameraFile.getAbsolutePath());
                    // A still photo has no duration entry, so parsing fails (null or a bad number)
                    // and the catch sets duration to 0.
                    duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                }
                catch (Exception e)
                {
                    //not a video
                    duration = 0L;
                }
                finally
                {
                    if (retriever != null)
                        retriever.release();
                }

                // lastModified is in milliseconds and is divided by 1000 to give seconds, e.g.
                // 1700000000123 becomes 1700000000.
                PhotoBean imageBean = new PhotoBean(cameraFile.getName(),cameraFile.getAbsolutePath(),cameraFile.lastModified()/1000,options.outWidth,options.outHeight,cameraFile.length(),duration,options.outMimeType);
                if (startType == 1 || startType == 2)
                {
                    // In the single-photo modes the selection is emptied first, so the new shot
                    // becomes the only selected photo and index 0 in the confirm handler.
                    SelectionManager.clearSelection();
                }
                SelectionManager.selectedPhotos.add(imageBean);
            }
        }
        else if (resultCode == RESULT_CANCELED)
        {
            if (requestCode == 298)
            {
                // A cancelled capture leaves the empty file made in launchCamera behind, so it is
                // deleted.
                cameraFile.delete();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // SelectionManager holds the selection outside this activity, so it is cleared here so
        // that the next picker starts empty.
        SelectionManager.clearSelection();
        if (photoLoader != null && photoLoader.loadThread.isAlive())
        {
            // Interrupting the loader thread asks it to stop scanning once the screen is gone.
            photoLoader.loadThread.interrupt();
        }
    }

    /**
     * Scan the new file, otherwise the photo taken may not show up in the album
     */
    public void scanMedia(Context context, String path)
    {
        try
        {
            MediaScannerConnection.scanFile(context, new String[]{path}, null,
                    new ScanCompletedListener(this));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void setupLists()
    {
        showLoading();
        //disable change animations for the items
        ((SimpleItemAnimator) Objects.requireNonNull(photoGrid.getItemAnimator()))
                .setSupportsChangeAnimations(false);
        photoGrid.setLayoutManager(new GridLayoutManager(getActivityContext(), 3));
        //在这里把list和最大选择数量传过去了
        photoAdapter = new PhotoAdapter(new ArrayList<>(), this, maxCount);
        photoAdapter.onSelectionChanged = () ->
        {
            // The adapter calls this after each selection change: the badge is shown or refreshed
            // while anything is selected and hidden once the count drops to zero.
            if (SelectionManager.getSelectedCount() > 0)
            {
                showSelectedCount();
            }
            else
            {
                hideSelectedCount();
            }
        };
        photoGrid.setAdapter(photoAdapter);
        albumAdapter = new AlbumAdapter(new ArrayList<>(), this);
        albumList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        albumList.setAdapter(albumAdapter);
        albumAdapter.onItemClickListener = (adapter, view, position) ->
        {
            // Exactly one album ends up checked, the clicked one, and its name becomes the title.
            for (int i = 0; i < albumAdapter.albums.size(); i++)
            {
                if (position == i)
                {
                    albumAdapter.albums.get(i).checked = true;
                    albumTitle.setText(albumAdapter.albums.get(i).name);
                }
                else
                {
                    albumAdapter.albums.get(i).checked = false;
                }
            }
            albumAdapter.notifyDataSetChanged();
            toggleAlbumPanel(false);

            // The grid switches to the clicked album's photo list.
            photoAdapter.setPhotos(albumAdapter.albums.get(position).photos);
        };
        photoLoader = new PhotoLoader();
        loadCallback = () ->
        {
            // The callback is posted to the main handler because it changes views and adapters.
            PhotosActivity.this.getMainHandler().post(() ->
            {
                // albumTitle being null is treated as the views not being there, and then nothing
                // is updated.
                if (albumTitle == null)
                {
                    return;
                }
                // The grid first shows the album stored under the all-photos string, looked up by
                // that localized name.
                photoAdapter.setPhotos(Objects.requireNonNull(photoLoader.getAlbumMap().get(
                        getString(R.string.all_photos))));
                // A selection made before loading finished (for example from the camera) shows its
                // count right away.
                if (!SelectionManager.selectedPhotos.isEmpty()) showSelectedCount();
                List<AlbumFolder> folders = new ArrayList<>();
                Iterator<Map.Entry<String, List<PhotoBean>>> it = photoLoader.getAlbumMap().entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry<String, List<PhotoBean>> entry = it.next();
                    // Each map entry becomes one folder; the value is cast to ArrayList because
                    // AlbumFolder takes that type.
                    folders.add(new AlbumFolder(entry.getKey(), (ArrayList<PhotoBean>) entry.getValue()));
                }
                // The first folder in the map's iteration order starts checked and gives the
                // title.
                folders.get(0).checked = true;
                if (folders != albumAdapter.albums)
                {
                    // The adapter's own list is refilled in place rather than replaced.
                    albumAdapter.albums.clear();
                    albumAdapter.albums.addAll(folders);
                }
                albumAdapter.notifyDataSetChanged();
                albumTitle.setText(albumAdapter.albums.get(0).name);
                hideLoading();
            });
        };
        photoLoader.load(this, loadCallback);
        if (startType == 1 || startType == 2)
        {
            // Single-select modes turn the adapter to single selection and set the limit shown in
            // the badge to 1.
            photoAdapter.singleSelect = true;
            maxCount = 1;
        }
    }

    public final void showSelectedCount()
    {
        // The badge text is built from the current count and maxCount, and the grow animation runs
        // only when the badge was hidden, so later updates change only the text.
        selectedCountView.setText(getString(R.string.selected_count, SelectionManager.getSelectedCount(), maxCount));
        if (selectedCountView.getVisibility() == View.GONE)
        {
            selectedCountView.setVisibility(View.VISIBLE);
            ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
            animation.setDuration(200);
            selectedCountView.startAnimation(animation);
        }
    }


    public final void hideSelectedCount()
    {
        selectedCountView.setText(getString(R.string.selected_count, SelectionManager.getSelectedCount(), maxCount));

        // The shrink animation is started before the view is set to GONE; a view animation started
        // on the view still plays the shrink even though the layout hides it at once.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
        animation.setDuration(200);
        selectedCountView.startAnimation(animation);
        selectedCountView.setVisibility(View.GONE);
    }

    public boolean enabled;
    public AnimatorSet hideAnimator;
    public AnimatorSet showAnimator;

    /**
     * Both animator sets are built once, on the first call, and reused; the slide distance is
     * bottomBar.getTop() at that moment, so a later layout change does not alter it.
     */
    public final void toggleAlbumPanel(boolean isShow)
    {
        if (showAnimator == null)
        {
            ObjectAnimator hideAnim1 = ObjectAnimator.ofFloat(albumList,
                    getString(R.string.property_translation_y), 0,
                    bottomBar.getTop());
            // Only the slide has a 200 ms duration; this fade keeps the animator's own duration.
            ObjectAnimator hideAnim2 = ObjectAnimator.ofFloat(albumPanel, getString(R.string.property_alpha), 1, 0);
            hideAnim1.setDuration(200);
            hideAnimator = new AnimatorSet();
            // The hide set carries PanelHideListener, which gets this activity when the set's
            // events fire.
            hideAnimator.addListener(new PanelHideListener(this));
            hideAnimator.setInterpolator(new AccelerateInterpolator());
            hideAnimator.play(hideAnim1).with(hideAnim2);
            ObjectAnimator showAnim1 = ObjectAnimator.ofFloat(albumList, getString(R.string.property_translation_y),
                    bottomBar.getTop(), 0);
            ObjectAnimator showAnim2 = ObjectAnimator.ofFloat(albumPanel, getString(R.string.property_alpha), 0, 1);
            showAnim1.setDuration(300);
            showAnimator = new AnimatorSet();
            showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            showAnimator.play(showAnim1).with(showAnim2);
        }
        AnimatorSet animatorSet = isShow ? showAnimator : hideAnimator;
        // The panel must be visible before the show animation starts, or the slide-in and fade-in
        // would not be seen.
        if (isShow) albumPanel.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> permissions)
    {
        // Each permission group is recognized by its first entry, so one grant answer can both
        // build the lists and open the camera.
        if (permissions.contains(storagePermissions[0]))
        {
            setupLists();
        }
        if (permissions.contains(cameraPermissions[0]))
        {
            launchCamera();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> permissions)
    {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, permissions))
        {
            // When a permission is denied for good, the toast tells why it is needed; the storage
            // case also leaves the screen, since no album can be read without it.
            int messageId = 0;

            if (permissions.contains(storagePermissions[0])) {


                messageId = R.string.storage_permission_rationale;
                getOnBackPressedDispatcher().onBackPressed();

            }

            if (permissions.contains(cameraPermissions[0]))
            {
                // If both groups were denied together, the camera message replaces the storage
                // one.
                messageId = R.string.camera_permission_rationale;
            }

            ToastUtils.show(messageId);
            return;
        }


        // A plain (not permanent) storage denial also closes the picker, while a camera denial
        // just leaves the user on the grid.
        if (permissions.contains(storagePermissions[0])) getOnBackPressedDispatcher().onBackPressed();
    }

    public PhotosActivity() {

        // Each value goes through its setter, so the setter rules apply: setCode(6810) stores
        // 20045 because 6810 is below 29709, and setScale(23305.0f) keeps 23305 because it is not
        // below 10158.
        setVisibleFlag(false);

        setPendingTag("pLFjV");

        setCode ((short)6810);

        setEnabled(true);

        setScale(23305.0f);

        setRatio(20737.0f);

        setThreshold(23062);

    }

    /**
     * These static accessors return the fields of a given activity instance.
     */
    public static RelativeLayout getAlbumPanel(PhotosActivity t) {
        return t.albumPanel;
    }

    public static PhotoLoader.Callback getLoadCallback(PhotosActivity t) {
        return t.loadCallback;
    }

    public static PhotoLoader getPhotoLoader(PhotosActivity t) {
        return t.photoLoader;
    }

    public void setRatio(float fRatio) {
        ratio = fRatio;
        // Any value above 2717 is stored as 6871; e.g. 20737.0f from the constructor ends up as
        // 6871.
        if (ratio > 2717)
            ratio = 6871;
    }

    public void setScale(float fScale) {
        scale = fScale;
        // Values below 10158 are replaced with 96; larger ones are kept as given.
        if (scale < 10158)
            scale = 96;
    }

    public void setThreshold(int newThreshold) {
        threshold = newThreshold;
        // Values below 2745 become 19494; e.g. the constructor's 23062 is kept.
        if (threshold < 2745)
            threshold = 19494;
    }

    public void setVisibleFlag(boolean visible) {
        this.visible = visible;
        if (this.visible) {
        }
    }

    public void setPendingTag(String tag) {
        pendingTag = tag;
        // Only the exact tag "cjyKbM" is swapped for "dEUpYV"; all other tags are stored as given,
        // and a null tag throws here.
        if (pendingTag.equals("cjyKbM"))
            pendingTag = "dEUpYV";

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
        }
    }

    public void setCode(short newCode) {
        code = newCode;
        // Values below 29709 are stored as 20045.
        if (code < 29709)
            code = 20045;
    }

}
