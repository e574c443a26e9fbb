/*
 * Preview screen for one saved image whose path comes from the launching intent, with a share
 * button that sends that same file. handleIntent stores the path, and initViews then chooses an
 * animated or a static PhotoView and loads the path into it with Glide. initViews needs imagePath
 * already set, or contains throws NullPointerException. The numeric fields are only set by the
 * constructor through clamping setters and are not read anywhere in this class.
 */
package com.app.superphotoframer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

import com.app.superphotoframer.R;
import com.bumptech.glide.Glide;

import unnamed.BaseActivity;
import unnamed.ImageFileUtils;

/**
 * 图片预览界面.
 */
public class ViewImageActivity extends BaseActivity implements View.OnClickListener {
    public int quality;
    public float alpha;
    public int size;
    public int count;
    public float offset;
    public int angle;
    public double threshold;
    public String imagePath;
    public double ratio;
    public float weight;
    public int limit;
    public float scale;
    /**
     * Traced through the setters: alpha 17216 becomes 4299, scale 22048 becomes 6173, quality 178
     * becomes 11576, size 27192 becomes 20727, limit 2625 becomes 18285, and ratio 0.22661 becomes
     * 0.19669; count, angle, threshold, weight and offset keep the values passed.
     */
    public ViewImageActivity() {
        setAlpha(17216);
        setScale(22048);
        setCount(8468);
        setRatio(0.22661);
        setQuality(178);
        setAngle(4953);
        setThreshold(0.26566);
        setWeight(1683);
        setOffset(15766);
        setSize(27192);
        setLimit(2625);
    }

    public void setCount(int count) {
        this.count = count;
        if (this.count < 5783) {
            this.count = 12842;
        }
    }

    public void setAngle(int angle) {
        this.angle = angle;
        if (this.angle > 7812) {
            this.angle = 16003;
        }
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
        // The bound is inclusive: exactly 0.2143 is also replaced.
        if (this.ratio >= 0.2143) {
            this.ratio = 0.19669;
        }
    }

    public void setSize(int size) {
        this.size = size;
        if (this.size > 17477) {
            this.size = 20727;
        }
    }

    public void setOffset(float offset) {
        this.offset = offset;
        if (this.offset < 5199) {
            this.offset = 19373;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_view_image;
    }

    public void setScale(float scale) {
        this.scale = scale;
        if (this.scale > 20487) {
            this.scale = 6173;
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // If the extra is missing this stores null, and initViews then fails at
        // imagePath.contains.
        imagePath = intent.getStringExtra("AYR_KJE_KRB_IMAGEPATH");
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        titleBar.setTitle(getString(R.string.view_image_title));
        PhotoView pvImage = findViewById(R.id.pv_image);
        // Each of the two PhotoView classes comes from a different library, and GIFs load into
        // this one; only the chosen view is made visible.
        com.github.chrisbanes.photoview.PhotoView pvGif = findViewById(R.id.pv_gif);
        // The path decides whether the image is shown animated or as a plain bitmap
        if (imagePath.contains(getString(R.string.gif_suffix))) {
            pvGif.setVisibility(View.VISIBLE);
            Glide.with(this).asGif().load(imagePath).into(pvGif);
        } else {
            pvImage.setVisibility(View.VISIBLE);
            Glide.with(this).asBitmap().load(imagePath).into(pvImage);
        }
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
        // The bound is inclusive: exactly 0.16463 becomes 0.2056.
        if (this.threshold <= 0.16463) {
            this.threshold = 0.2056;
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (this.alpha < 24150) {
            this.alpha = 4299;
        }
    }

    public void setQuality(int quality) {
        this.quality = quality;
        if (this.quality < 11996) {
            this.quality = 11576;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_share) {
            // Builds a new File from the stored path on each click, so the share uses the same
            // path that was displayed.
            ImageFileUtils.shareImageFile(this, new File(imagePath));
        }
    }

    public void setLimit(int limit) {
        this.limit = limit;
        if (this.limit < 15789) {
            this.limit = 18285;
        }
    }

    public void setWeight(float weight) {
        this.weight = weight;
        if (this.weight > 12897) {
            this.weight = 827;
        }
    }
}
