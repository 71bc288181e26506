/*
 * Starts whichever activity the package manager names as the launcher, with a "media" content
 * provider registered and the camera and storage permissions already granted. It then waits for
 * the home screen's background load and prints the header, the empty message when it shows, and
 * each laid-out row's name and details. Nothing is asserted, so the output is the only result.
 */
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalriren.imgage2pdf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MediaStoreProvider;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts the app's launcher activity under Robolectric, as a phone starts it
 * from its icon, with the media-store stand-in and the permissions that a user allows, and prints
 * what the home screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Registered before the activity is built, so any media query the launcher makes during
        // setup reaches MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // Grants both the newer media permission and the older storage pair, so BaseActivity's
        // check passes on either side of its SDK switch and no request is raised.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Throws when the class is missing or is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        View progressBar = home.findViewById(R.id.progressBar);
        // Polls at most 600 times at 50 ms, about 30 s, while the progress bar is visible. Each
        // pass sleeps so the background work can advance, then runs what it posted to the main
        // thread. A bar still visible after the limit is not an error, and the screen is printed
        // as it stands.
        for (int i = 0; i < 600 && progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Runs any work that was posted in the same pass that hid the bar.
        shadowOf(getMainLooper()).idle();

        System.out.println("== " + ((TextView) home.findViewById(R.id.headertext)).getText() + " ==");
        TextView emptyMsg = home.findViewById(R.id.emptyMsg);
        if (emptyMsg.getVisibility() == View.VISIBLE) {
            System.out.println(emptyMsg.getText());
        }
        // getChildCount counts only rows attached as child views, not the adapter's items, so rows
        // beyond the laid-out area are not printed.
        RecyclerView list = home.findViewById(R.id.recylerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.filename)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.filedetails)).getText());
        }
    }
}
