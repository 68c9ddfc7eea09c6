package com.cytera.barcode;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.activity.LoginAtivity;
import com.cytera.barcode.activity.MenuAcitivity;
import com.cytera.barcode.activity.SubMenuAcitivity;
import com.cytera.barcode.util.OtherUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.List;
import java.util.concurrent.Callable;

/** Steps a user takes, shared by the screen tests. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds; server calls run on real background threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        ShadowLooper.idleMainLooper();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Types the text into the field and presses Enter, as the keyboard-wedge scanner does. */
    public static void scan(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the next activity the given one starts, and takes it. A screen that finished on
     * the way is destroyed by the system, and its onDestroy takes it off the bus.
     */
    public static Intent nextStarted(final Activity from) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        if (from.isFinishing()) OtherUtil.unregisterEvent(from);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the login screen and waits until its company list has come from the server. */
    public static LoginAtivity openLogin() throws Exception {
        LoginAtivity login = Robolectric.buildActivity(LoginAtivity.class).setup().get();
        final Spinner companies = (Spinner) login.findViewById(R.id.spLoginCompany);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return companies.getCount() > 0;
            }
        });
        return login;
    }

    /**
     * Logs in on the login screen once its company list has loaded, as a user can; returns the
     * intent it opens the menu screen with.
     */
    public static Intent login(String userNo, String password) throws Exception {
        LoginAtivity login = openLogin();
        ((EditText) login.findViewById(R.id.etLoginUserNo)).setText(userNo);
        ((EditText) login.findViewById(R.id.etLoginPwd)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return nextStarted(login);
    }

    /**
     * Logs in as U01, taps the menu of the given IMODE on the menu screen (through the sub-menu
     * when it shares a folder), and starts the function screen that opens.
     */
    public static <T extends Activity> T openFunction(String imode, Class<T> screen) throws Exception {
        MenuAcitivity menu = Robolectric.buildActivity(MenuAcitivity.class, login("U01", "1234")).setup().get();
        GridView grid = (GridView) menu.findViewById(R.id.gvMeun);
        for (int i = 0; i < grid.getCount() - 1; i++) {
            grid.performItemClick(null, i, i);
            Intent next = shadowOf(menu).getNextStartedActivity();
            if (next.getComponent().getClassName().equals(SubMenuAcitivity.class.getName())) {
                List<AppLocalMenu> sub = (List<AppLocalMenu>) next.getSerializableExtra("subMenu");
                for (int j = 0; j < sub.size(); j++) {
                    if (imode.equals(sub.get(j).IMODE)) {
                        SubMenuAcitivity subMenu = Robolectric.buildActivity(SubMenuAcitivity.class, next).setup().get();
                        ((GridView) subMenu.findViewById(R.id.gvSubMenu)).performItemClick(null, j, j);
                        return start(shadowOf(subMenu).getNextStartedActivity(), screen);
                    }
                }
            } else if (imode.equals(((AppLocalMenu) next.getSerializableExtra("appLocalMenu")).IMODE)) {
                return start(next, screen);
            }
        }
        throw new AssertionError("no menu of mode " + imode);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> screen) {
        assertNotNull(intent);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // the screen's window has focus, as on the device (some screens drop input without it)
        ((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
