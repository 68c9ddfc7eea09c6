/*
 * Starts the app as a launcher would, by resolving the manifest's launch intent, with native
 * graphics and a fixed 360x640dp xhdpi screen. With all Constant.PERMISSIONS granted, the
 * WelcomeActivity comes up and is drawn to target/screenshots/start.png. It then starts
 * ConfigActivity with the language choice shown and finishes itself. Without those grants, the
 * first started activity is PermissionsActivity. A third test builds ConfigActivity directly and
 * checks its key views and a preselected language.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.Ui;
import com.cytera.barcode.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The app's start: the launcher from the manifest, as the host starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    /** Starts the manifest's launcher activity, saves a screenshot of it to target/screenshots/start.png. */
    static Activity startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER entry; null means no
        // launcher is declared.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // The class named by the component is loaded and narrowed to Activity, so whichever
        // activity the manifest declares is built and driven through setup.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void freshInstallRoutesToConfigWithLanguageChoice() throws Exception {
        // Granting the permissions before launch is what routes past the permission screen;
        // missingPermissionsAreAskedFirst leaves them ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constant.PERMISSIONS);
        Activity welcome = startLauncher();
        assertTrue(welcome instanceof WelcomeActivity);
        View root = welcome.getWindow().getDecorView();
        // Draws the laid-out decor view into an ARGB bitmap; its size comes from the @Config
        // qualifiers, and NATIVE graphics mode produces real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/start.png");
        // Creates target/screenshots if it is absent, so the first run can write the file.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
        }

        // The intent that the welcome screen started.
        Intent next = Ui.nextStarted(welcome);
        assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isShowLanguage", false));
        // The welcome screen must close itself after routing on.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void missingPermissionsAreAskedFirst() throws Exception {
        Activity welcome = startLauncher();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void configScreenOpensWithItsViews() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class,
                new Intent().putExtra("isShowLanguage", true)).setup().get();
        assertNotNull((EditText) config.findViewById(R.id.etConfigIp));
        assertNotNull((Button) config.findViewById(R.id.btnConfigOk));
        // At least one of the two language radios must come up checked.
        assertTrue(((RadioButton) config.findViewById(R.id.rdConfigLanguageChinese)).isChecked()
                || ((RadioButton) config.findViewById(R.id.rdConfigLanguageEnglish)).isChecked());
        assertNotNull((TextView) config.findViewById(R.id.tvWSType));
    }
}
