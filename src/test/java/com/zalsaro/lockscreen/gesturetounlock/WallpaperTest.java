/*
 * Robolectric tests for the wallpaper picker. The picker lists the images in the
 * "letters_wallpapers" assets folder, marks the chosen one and stores the choice in preferences.
 * It sets the image as the system wallpaper after a confirm dialog, and shares it as a PNG through
 * a content Uri. WallpaperShadow replaces WallpaperManager.setBitmap by recording the bitmap in a
 * static field that setUp resets, so tests can compare it with decoded assets. Item views are
 * reached through items, and item i is expected to show assets[i].
 */
package com.zalsaro.lockscreen.gesturetounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalsaro.lockscreen.gesturetounlock.activitys.SetWallpagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.WallpaperShadow.class)
public class WallpaperTest {

    /**
     * Robolectric 4.18.1's own ShadowWallpaperManager names android.app.wallpaper.WallpaperDescription
     * (API 36), so on SDK 35 WallpaperManager cannot even load; this stand-in keeps what is set.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static, so tests can read it without holding a manager; it outlives a test, which is why
         * setUp clears it.
         */
        static Bitmap system;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            system = bitmap;
        }
    }

    private Application app;
    private SharedPreferences prefs;
    private String[] assets;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("pre_letters_lock", Context.MODE_PRIVATE);
        // Asset names in the order list() returns. Tests rely on item i showing assets[i], as the
        // stored "letters_wallpapers/" + assets[2] for position 2 shows.
        assets = app.getAssets().list("letters_wallpapers");
        WallpaperShadow.system = null;
    }

    /** The item views of the wallpaper list, one per asset. */
    private static ViewGroup items(SetWallpagerActivity screen) {
        ViewGroup list = screen.findViewById(R.id.lvImagetoSelect);
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    private void assertCheckedOnly(SetWallpagerActivity screen, int position) {
        ViewGroup items = items(screen);
        assertEquals(assets.length, items.getChildCount());
        for (int i = 0; i < items.getChildCount(); i++) {
            // Exactly the item at position shows its check mark and every other item is GONE; a
            // position of -1 means none is marked.
            assertEquals("item " + i, i == position ? View.VISIBLE : View.GONE,
                    items.getChildAt(i).findViewById(R.id.imgChecked).getVisibility());
        }
    }

    private Bitmap asset(int i) throws IOException {
        return BitmapFactory.decodeStream(app.getAssets().open("letters_wallpapers/" + assets[i]));
    }

    @Test
    public void pickedWallpaperIsShownStoredAndMarkedAgain() throws Exception {
        // The folder must hold exactly three images, so child indexes 0 to 2 are valid.
        assertEquals(3, assets.length);
        ActivityController<SetWallpagerActivity> first =
                Robolectric.buildActivity(SetWallpagerActivity.class).setup();
        SetWallpagerActivity screen = first.get();
        // With fresh preferences, no item is marked.
        assertCheckedOnly(screen, -1);
        ImageView shown = screen.findViewById(R.id.imgShow);
        Drawable before = shown.getDrawable();

        items(screen).getChildAt(2).performClick();
        assertCheckedOnly(screen, 2);
        // A pick stores both the asset path under id_wallpaper and the list index under
        // position_wallpaper.
        assertEquals("letters_wallpapers/" + assets[2], prefs.getString("id_wallpaper", ""));
        assertEquals(2, prefs.getInt("position_wallpaper", -1));
        assertEquals("Completed!", ShadowToast.getTextOfLatestToast());
        LockOverlayTest.waitUntil(() -> shown.getDrawable() != before); // Glide loads off the main thread
        assertNotSame(before, shown.getDrawable());

        // The first screen is destroyed before a new one is built, so the mark on the new screen
        // can only come from the stored preferences.
        first.pause().stop().destroy();
        SetWallpagerActivity again = Robolectric.buildActivity(SetWallpagerActivity.class).setup().get();
        assertCheckedOnly(again, 2);
        // Picking another item moves the single mark.
        items(again).getChildAt(0).performClick();
        assertCheckedOnly(again, 0);
    }

    @Test
    public void setAsSystemWallpaperAsksFirst() throws IOException {
        SetWallpagerActivity screen = Robolectric.buildActivity(SetWallpagerActivity.class).setup().get();
        items(screen).getChildAt(0).performClick();

        screen.findViewById(R.id.menu_item_set_wallpaper).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining the dialog sets no system wallpaper.
        assertNull(WallpaperShadow.system);

        screen.findViewById(R.id.menu_item_set_wallpaper).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(WallpaperShadow.system);
        // sameAs compares the pixels: the bitmap set is the picked asset 0, and asset 1 serves as
        // a negative check.
        assertTrue(WallpaperShadow.system.sameAs(asset(0)));
        assertFalse(WallpaperShadow.system.sameAs(asset(1)));
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheImage() throws Exception {
        SetWallpagerActivity screen = Robolectric.buildActivity(SetWallpagerActivity.class).setup().get();
        items(screen).getChildAt(1).performClick();
        assertSharedImageIs(screen, asset(1));

        // A gallery wallpaper is a file path.
        File picture = new File(app.getFilesDir(), "cat.png");
        Files.copy(app.getAssets().open("letters_wallpapers/" + assets[2]), picture.toPath());
        // An id of "0" with a file path marks a gallery wallpaper, so sharing reads that file
        // instead of an asset.
        prefs.edit().putString("id_wallpaper", "0").putString("path_wallpaper", picture.getPath()).commit();
        assertSharedImageIs(Robolectric.buildActivity(SetWallpagerActivity.class).setup().get(), asset(2));
    }

    private void assertSharedImageIs(SetWallpagerActivity screen, Bitmap image) throws Exception {
        screen.findViewById(R.id.menu_item_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The type is image/png for both a built-in asset and a gallery file.
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Decoding through the content resolver proves the shared Uri can be opened and read back
        // as an image.
        Bitmap shared = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream));
        assertNotNull(shared);
        // Only the width and height are compared, not the pixels.
        assertEquals(image.getWidth(), shared.getWidth());
        assertEquals(image.getHeight(), shared.getHeight());
    }
}
