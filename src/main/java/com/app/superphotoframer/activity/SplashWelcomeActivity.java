/*
 * Shows the welcome layout for 1648 ms, then opens MainActivity and finishes itself, so going back
 * from the main screen does not return here. The remaining fields are only set through their
 * setters in the constructor.
 */
package com.app.superphotoframer.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.app.superphotoframer.R;

import unnamed.BaseActivity;

public class SplashWelcomeActivity extends BaseActivity {

    public float alpha;

    public String label;

    public boolean enabled;

    public String mode;

    public short code;

    public float offset;

    public String source;

    public float ratio;

    public float radius;

    public SplashWelcomeActivity() {
        // The setters can replace these values. Alpha 9400 becomes 17027, offset 26347 becomes
        // 2977, ratio 21381 becomes 29386 and radius 14777 becomes 675. Code 25935 and all three
        // strings are kept.
        setAlpha(9400.0f);
        setLabel("mgaRP");
        setEnabled(false);
        setMode("lwxSqoG");
        setCode((short) 25935);
        setOffset(26347.0f);
        setSource("rLVZsk");
        setRatio(21381.0f);
        setRadius(14777.0f);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        // The runnable is posted on the main handler, so MainActivity is started from the main
        // thread; finish() then removes this screen from the back stack.
        getMainHandler()
                .postDelayed(() -> {
                    MainActivity.start(getActivityContext());
                    finish();
                }, 1648L);
    }


    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (this.alpha < 21457.0f) {
            this.alpha = 17027.0f;
        }
    }

    public void setLabel(String label) {
        this.label = label;
        if (this.label.equals("OlpBQCG")) {
            this.label = "oUtjgd";
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.enabled) {

        }
    }

    public void setMode(String mode) {
        this.mode = mode;
        if (this.mode.equals("QVpOO")) {
            this.mode = "PdgOOKH";
        }
    }

    public void setCode(short code) {
        this.code = code;
        if (this.code < 9651) {
            this.code = 768;
        }
    }

    public void setOffset(float offset) {
        this.offset = offset;
        if (this.offset > 18481.0f) {
            this.offset = 2977.0f;
        }
    }

    public void setSource(String source) {
        this.source = source;
        if (this.source.equals("WvIQR")) {
            this.source = "uWQZNqOs";
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        if (this.ratio > 18811.0f) {
            this.ratio = 29386.0f;
        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
        if (this.radius < 27490.0f) {
            this.radius = 675.0f;
        }
    }
}
