/*
 * Starts the app in Robolectric and reports what the main screen shows: the selected tab, the take
 * fives toolbar title, and each visible row title or the empty view text. It then draws the window
 * into a bitmap and writes it as a PNG. The qualifiers fix the screen at 360 by 640 dp at xhdpi,
 * so the image is 720 by 1280 pixels.
 */
package au.com.soltedex.takefive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import au.com.soltedex.takefive.ui.MainActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: `mvn -q test -Dtest=Launcher`. Prints what the main
 * screen shows and writes target/screenshots/main.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        MainActivity activity = AppHost.start();

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        System.out.println("Tab: " + navigation.getMenu().findItem(navigation.getSelectedItemId()).getTitle());
        Fragment takeFives = activity.getSupportFragmentManager().findFragmentByTag("takefives");
        View screen = takeFives.getView();
        System.out.println("Title: " + ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        RecyclerView recycler = screen.findViewById(R.id.recycler);
        // The list and the empty view take turns on screen, so whichever is visible decides what
        // gets printed.
        if (recycler.getVisibility() == View.VISIBLE) {
            // getChildCount counts the row views laid out on screen, not every adapter item.
            for (int i = 0; i < recycler.getChildCount(); i++) {
                System.out.println("Row: " + ((TextView) recycler.getChildAt(i).findViewById(R.id.item_title)).getText());
            }
        } else {
            System.out.println("Empty view: " + ((TextView) screen.findViewById(R.id.textView1)).getText());
        }

        View root = activity.getWindow().getDecorView();
        // The decor view already has its laid-out size, so the bitmap matches the screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // FileOutputStream does not create folders, so the screenshots folder is made first.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getPath());
    }
}
