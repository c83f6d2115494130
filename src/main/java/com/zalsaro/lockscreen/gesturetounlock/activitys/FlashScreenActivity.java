/*
 * Splash screen that plays a GIF full screen, then after 1200 ms routes to MainActivity or
 * PermissionActivity and finishes itself either way. MainActivity is chosen when the
 * "letter_request_permisson" flag is saved or the API level is below 23.
 */
package com.zalsaro.lockscreen.gesturetounlock.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalsaro.lockscreen.gesturetounlock.MainActivity;
import com.zalsaro.lockscreen.gesturetounlock.R;

public class FlashScreenActivity extends Activity {
    private ImageView imgLoading;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_flash_screen_activity);
        sharedPreferences = getSharedPreferences("pre_letters_lock",
                Context.MODE_PRIVATE);
        imgLoading = findViewById(R.id.imgLoading);
        Glide.with(this).asGif().load(R.drawable.ic_flash)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                })
                .into(imgLoading);
        // The Handler posts to the main thread's looper, so the routing runs on the UI thread
        // after the 1200 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // PermissionActivity saves this flag when Start is tapped with overlay permission
                // granted, so later launches skip the permission screen.
                if (sharedPreferences.getBoolean("letter_request_permisson", false) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startActivity(new Intent(FlashScreenActivity.this, MainActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(FlashScreenActivity.this, PermissionActivity.class));
                    finish();
                }
            }
        }, 1200);
    }
}
