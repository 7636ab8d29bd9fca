/*
 * Starts MainActivity under Robolectric, waits for the category list to hold at least six entries
 * and to show rows, and dismisses the first-start hint overlay. It then waits for the first
 * category image, draws the whole decor view into a bitmap saved as PNG, and checks the texts
 * collected from the screen. visibleTexts is a depth-first walk that HomeScreenTest also uses.
 */
package com.jalrovex.redesign;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cool.dp.status.whatsapp.R;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: MyApplication and MainActivity against the stand-in server. Also the README's
 * start command: it writes target/start-screen.png and prints the screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestSupport {

    /**
     * Walks in pre-order, parent before children, adding each TextView whose text is not empty;
     * isShown is false under any hidden ancestor, so hidden branches add nothing. It fills and
     * returns the list passed in.
     */
    static List<String> visibleTexts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void homeScreenListsTheServersCategories() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView categories = activity.findViewById(R.id.recyclerViewCategory);
        TestSupport.waitFor(() -> categories.getAdapter().getItemCount() >= 6 && categories.getChildCount() > 0);

        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The first start's upload hint covers the screen: a tap beside it puts it away.
        TestSupport.waitFor(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView);
        // An ACTION_UP at x 1 on the bottom row lands away from the highlighted target, which is
        // what puts the overlay away.
        decor.getChildAt(decor.getChildCount() - 1).onTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, decor.getHeight() - 1, 0));
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso hands results on in 200 ms batches
            return ((ImageView) categories.getChildAt(0).findViewById(R.id.imgCategory)).getDrawable() != null;
        });

        // The bitmap takes the decor's own size, so the screenshot covers the whole window; draw
        // runs the views' drawing directly, with no frame needed.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws and the test fails
        // before its assertion.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = visibleTexts(decor, new ArrayList<String>());
        System.out.println("Screen texts: " + texts);

        // Tab labels, the toolbar title and the first category name must all be among the visible
        // texts.
        assertTrue(texts.containsAll(java.util.Arrays.asList("Awesome DP", "Categories", "All", "Popular", "Likes", "Love")));
    }
}
