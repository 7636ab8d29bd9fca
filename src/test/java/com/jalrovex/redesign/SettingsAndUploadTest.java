/*
 * Drives the app's screens through Robolectric the way a user reaches them. Home-screen menu items
 * open Settings and Upload, a click in Settings opens the privacy page, and a download call on a
 * file that is already present opens the full-screen viewer. Each screen is built from the intent
 * its predecessor started, so extras arrive exactly as in the app. Steps that need the network
 * talk to the local server that TestSupport starts.
 */
package com.jalrovex.redesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.model.ModelCategory;
import com.jalrovex.redesign.model.ModelImage;
import com.jalrovex.redesign.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings, the privacy page, the full-screen viewer and the upload screen, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndUploadTest extends TestSupport {

    /** Clicks a menu item of the home screen and builds the screen that it started. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int menuId, Class<T> screen) {
        // Robolectric records the click and the activity it starts, and getNextStartedActivity
        // takes that intent off the queue. The class check fails early if the item opens another
        // screen, and setup() then creates, starts and resumes the screen from that very intent.
        shadowOf(from).clickMenuItem(menuId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Fills the file with the given number of zero bytes, creating missing parent folders, so that
     * cache sizes in the tests are exact.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
    }

    /**
     * Writes a 6 by 4 PNG, the size the viewer test reads back from the shown bitmap.
     */
    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void settingsShowsAndClearsBothCachesAndOpensThePrivacyPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        write(new File(main.getCacheDir(), "sub/a"), 1024 * 1024);
        write(new File(main.getExternalCacheDir(), "b"), 512 * 1024);
        SettingsActivity settings = open(main, R.id.menu_setting, SettingsActivity.class).get();
        TextView size = settings.findViewById(R.id.txtCacheSizeSettings);
        // 1 MiB in a nested internal folder plus 512 KiB external is 1,572,864 bytes, which is 1.5
        // in 1024-byte units, so both caches and subfolders are counted.
        assertEquals("1.5 MB", size.getText().toString());

        settings.findViewById(R.id.layoutClearCacheSettings).performClick();
        // After clearing, the label reads a bare 0, and both cache folders, the subfolder
        // included, are empty.
        assertEquals("0", size.getText().toString());
        assertEquals(0, settings.getCacheDir().list().length);
        assertEquals(0, settings.getExternalCacheDir().list().length);
        write(new File(settings.getExternalCacheDir(), "c"), 100);
        assertEquals("100 B", settings.getCacheSize());
        write(new File(settings.getCacheDir(), "d"), 1948);
        // The external 100 bytes plus 1948 internal bytes make 2048, exactly 2 kB in 1024-byte
        // units.
        assertEquals("2 kB", settings.getCacheSize());

        settings.findViewById(R.id.layoutPrivacyPolicySettings).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<PrivacyPolicy> controller = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup();
        PrivacyPolicy privacy = controller.get();
        WebView web = privacy.findViewById(R.id.webViewPrivacy);
        View progress = privacy.findViewById(R.id.progressBarPrivacy);
        assertEquals("http://127.0.0.1:" + TestSupport.PORT + "/privacy", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand to check that
        // it hides the progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());

        shadowOf((ConnectivityManager) privacy.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The test expects the No Internet Connection text after the screen is paused and resumed
        // with no active network. Idling the looper for a second lets delayed posts run first.
        controller.pause().resume();
        shadowOf(privacy.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppStartTest.visibleTexts(privacy.getWindow().getDecorView(), new ArrayList<String>())
                .contains("No Internet Connection"));
    }

    @Test
    public void aDownloadedImageOpensFullScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The file is placed where the app keeps downloads, under the last segment of the image
        // URL. downloadImage therefore treats it as downloaded: it returns null and starts the
        // viewer with the path in image_path.
        File file = png(AppUtils.getAppFile("full.png"));
        ModelImage image = new ModelImage("1", "s", "m", "http://host/img/full.png", new ModelCategory(1));
        assertNull(AppUtils.downloadImage(main, image, 1, null, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("image_path"));
        FullScreenImageIfDownloadedActivity full = Robolectric.buildActivity(FullScreenImageIfDownloadedActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) full.photoView.getDrawable()).getBitmap();
        // The 6 by 4 size matches what png() wrote, so the viewer decoded that very file.
        assertEquals(6, shown.getWidth());
        assertEquals(4, shown.getHeight());
    }

    @Test
    public void uploadSendsThePickedImageWithTheCachedCategory() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView categories = main.findViewById(R.id.recyclerViewCategory);
        // The spinner is expected to list the categories the home screen fetched, so the test
        // first waits until six have arrived.
        TestSupport.waitFor(() -> categories.getAdapter().getItemCount() >= 6);
        UserUploadActivity upload = open(main, R.id.menu_upload, UserUploadActivity.class).get();
        Spinner spinner = upload.findViewById(R.id.spinnerCategory);
        assertEquals(6, spinner.getAdapter().getCount());
        assertEquals("Love", ((ModelCategory) spinner.getSelectedItem()).name);

        upload.findViewById(R.id.btnUpload).performClick();
        // Uploading with nothing picked stops at this toast, the first of the two counted below.
        assertEquals("Please choose an image first", ShadowToast.getTextOfLatestToast());

        File uploads = new File("stubs/server/uploads");
        uploads.mkdirs();
        // File names present before the upload are kept, so the new upload can be told apart from
        // leftovers.
        List<String> before = Arrays.asList(uploads.list());
        File picked = png(new File(upload.getCacheDir(), "pick.png"));
        upload.findViewById(R.id.btnPickImage).performClick();
        // The pick button starts an activity for a result, and receiveResult hands back RESULT_OK
        // with a file Uri, as a gallery would.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(((ImageView) upload.findViewById(R.id.imgUploadPreview)).getDrawable());
        upload.findViewById(R.id.btnUpload).performClick();
        TestSupport.waitFor(() -> "Upload received".equals(ShadowToast.getTextOfLatestToast()));
        // Two toasts means the warning and the success message, with no error toast between them.
        assertEquals(2, ShadowToast.shownToastCount());
        File[] added = uploads.listFiles(f -> !before.contains(f.getName()));
        assertEquals(1, added.length);
        File stored = added[0];
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(stored.toPath())));
        // The stored copy is removed so that later runs see the same folder contents.
        stored.delete();
    }
}
