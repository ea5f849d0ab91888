/*
 * Launches an activity under Robolectric on a 360x640 dp mdpi screen with native graphics, saves a
 * picture of its window and prints the texts it shows. start chooses the intent, builds and sets
 * up the activity, then passes it to render. render returns the laid-out decor view, which
 * printTexts walks depth first. render is public and static, so other tests can save their own
 * screens with it.
 */
package com.quatefen.piko;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: launches the launcher activity from the manifest (or the activity named by
 * -Dscreen=Name), renders its window to target/screens/Name.png and prints the visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty property, which is the default, means the manifest's launch intent is used. Any
        // other value is taken as a simple class name inside the activities package, so
        // -Dscreen=HistoryActivity opens com.quatefen.piko.activities.HistoryActivity.
        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, "com.quatefen.piko.activities." + screen);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the window holds its
        // content before render draws it.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();

        // The file is named after the activity's simple name, so a later run of the same screen
        // overwrites the earlier picture.
        File png = new File("target/screens", activityClass.getSimpleName() + ".png");
        View root = render(activity, png);
        System.out.println("Started " + activityClass.getName() + ", screen written to " + png);
        printTexts(root);
    }

    /** Lays the activity's window out on the display and draws it to a PNG file. */
    public static View render(Activity activity, File png) throws Exception {
        // The decor view is measured with EXACTLY specs at the display's pixel size. At mdpi one
        // dp is one pixel, so this gives 360 by 640 and matches the configured qualifiers.
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Without this layout pass the views keep a zero size and draw nothing into the bitmap.
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates target/screens the first time and its result is ignored. If the folder
        // cannot be made, the FileOutputStream below throws instead.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return root;
    }

    /**
     * isShown also checks every ancestor, so a hidden container prunes its whole subtree. Buttons
     * and EditTexts are TextViews too, so their non-empty texts are printed, two spaces in, in
     * child order.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
