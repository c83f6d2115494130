/*
 * Onboarding screen with four tappable rows: runtime permissions through Dexter, overlay
 * permission through a dialog that opens system settings, a maker-specific autostart screen, and
 * Start. Start goes to MainActivity only on API 23 and above once overlays are allowed, and it
 * saves the "letter_request_permisson" flag that FlashScreenActivity reads to skip this screen.
 * onResume checks the overlay permission again after a second so that the row's icon updates when
 * the user comes back from settings.
 */
package com.zalsaro.lockscreen.gesturetounlock.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.florent37.viewanimator.ViewAnimator;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zalsaro.lockscreen.gesturetounlock.MainActivity;
import com.zalsaro.lockscreen.gesturetounlock.R;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIBoldTextView;
import com.zalsaro.lockscreen.gesturetounlock.customview.SFUIRegularTextView;
import com.zalsaro.lockscreen.gesturetounlock.utils.Method;
import com.zalsaro.lockscreen.gesturetounlock.utils.PermissionUtils;

import java.util.List;

public class PermissionActivity extends Activity implements View.OnClickListener {
    private PermissionUtils permissionUtils;
    private SharedPreferences sharedPreferences;
    private SFUIRegularTextView tvGrantPermission;
    private SFUIRegularTextView tvGrantDrawOver;
    private SFUIRegularTextView tvAutoStart;
    private SFUIRegularTextView tvStart;
    private boolean isDrawOver;
    private Dialog dialogDraw;
    private ImageView imgWelcome;
    /**
     * Helper used here only to save the permission flag into sharedPreferences.
     */
    private Method method;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_permission_activity);
        tvGrantPermission = findViewById(R.id.tvGrantPermission);
        tvGrantDrawOver = findViewById(R.id.tvGrantDrawOver);
        tvAutoStart = findViewById(R.id.tvAutoStart);
        tvStart = findViewById(R.id.tvStart);
        imgWelcome = findViewById(R.id.imgWelcome);
        tvGrantPermission.setOnClickListener(this);
        tvGrantDrawOver.setOnClickListener(this);
        tvAutoStart.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        method = new Method(this);
        permissionUtils = new PermissionUtils(this);
        sharedPreferences = getSharedPreferences("pre_letters_lock",
                Context.MODE_PRIVATE);
        // The dialog is built once here and only shown when the overlay row is tapped.
        dialogDrawOver();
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
                .into(imgWelcome);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAutoStart:
                addAutoStartup();
                break;
            case R.id.tvGrantDrawOver:
                dialogDraw.show();
                break;
            case R.id.tvGrantPermission:
                // Requests all four permissions in one go; onPermissionsChecked marks the row
                // checked whatever the report holds.
                Dexter.withActivity(this)
                        .withPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_PHONE_STATE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        tvGrantPermission.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the request lets the system dialog appear without showing a
                        // rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();
                break;
            case R.id.tvStart:
                // Below API 23 a tap on Start does nothing; FlashScreenActivity sends those
                // devices straight to MainActivity instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        startActivity(new Intent(PermissionActivity.this, MainActivity.class));
                        // The flag is saved after MainActivity is started and before this screen
                        // finishes.
                        method.SaveBoolean(true, "letter_request_permisson", sharedPreferences);
                        finish();
                    } else {
                        // A shake of the overlay row points the user to the step still missing.
                        ViewAnimator.animate(tvGrantDrawOver).shake().interpolator(new LinearInterpolator()).duration(500).start();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void dialogDrawOver() {
        dialogDraw = new Dialog(this);
        dialogDraw.setContentView(R.layout.dialog_grant_draw_overapps);
        // A transparent window background lets only the dialog layout's own shape show.
        dialogDraw.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        SFUIBoldTextView tvDrawOver = dialogDraw.findViewById(R.id.tvDrawOver);
        tvDrawOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "package:" URI opens the overlay page for this app directly, not the full
                // list of apps.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                dialogDraw.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first; the 1000 ms delay lets the check happen after
        // the user has returned from the settings screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (permissionUtils.hasDrawOverLaysPermission()) {
                    tvGrantDrawOver.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
                } else {
                    tvGrantDrawOver.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unallow, 0);
                }
            }
        }, 1000);

        super.onResume();
    }

    private void addAutoStartup() {
        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            // Picks a vendor component by Build.MANUFACTURER, compared without regard to case;
            // other makers leave the intent with no component.
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            // The intent is started only when the query finds a matching activity, so a vendor
            // screen that is not installed is skipped.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The autostart row is marked checked even when no screen was opened.
        tvAutoStart.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
    }
}
