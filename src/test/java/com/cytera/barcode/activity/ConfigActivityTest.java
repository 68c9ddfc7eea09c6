/*
 * Drives ConfigActivity under Robolectric with permissions granted and a fixed device id, while
 * the ServerRule answers the screen's requests. The tests follow a user: clearing and saving the
 * server address, then the registration dialogs that open after a reachable address is saved; the
 * message and toast shown for an unreachable address or no network; the service type picker; and
 * the language radio buttons that store a code and rebuild the screen. Settings are read back
 * through DMLDBHelper.getData, so each check covers both what the screen shows and what was
 * stored.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.util.Constant;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.HsApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The config screen as WelcomeActivity opens it on a device that is not registered. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    /**
     * Wraps every test; the registration flow below only reaches its dialogs if the address saved
     * on OK gets an answer from this server.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Granted before any activity is built, so the screen's permission checks pass without a
        // prompt.
        shadowOf(app).grantPermissions(Constant.PERMISSIONS);
        // A fixed device id on the shadowed TelephonyManager, so every registration request
        // carries the same device.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000017");
    }

    /**
     * setup() runs create, start and resume, so the views can be looked up at once; the extra is
     * what makes the language group visible, as the last test shows.
     */
    private static ConfigActivity open() {
        return Robolectric.buildActivity(ConfigActivity.class, new Intent().putExtra("isShowLanguage", true)).setup().get();
    }

    @Test
    public void typedAddressIsSavedAndRegistrationEndsInTheDialogRefusingAWrongCode() throws Exception {
        // Keeps the address stored when the test starts; it is typed back later and must reach the
        // server for the registration dialog to appear.
        String address = DMLDBHelper.getData("ip", app);
        // Saved before the screen opens, so the screen fills etConfigIp from storage, as the next
        // assertion checks.
        DMLDBHelper.saveData("127.0.0.1:1", "ip", app);
        final ConfigActivity config = open();
        EditText ip = (EditText) config.findViewById(R.id.etConfigIp);
        assertEquals("127.0.0.1:1", ip.getText().toString());

        // Clear empties the field, and OK on an empty field stops at the ip_not_empty toast
        // without saving anything.
        config.findViewById(R.id.btnConfigClear).performClick();
        assertEquals("", ip.getText().toString());
        config.findViewById(R.id.btnConfigOk).performClick();
        assertEquals(config.getString(R.string.ip_not_empty), ShadowToast.getTextOfLatestToast());

        ip.setText(address);
        config.findViewById(R.id.btnConfigOk).performClick();
        assertEquals(address, DMLDBHelper.getData("ip", app));
        assertEquals("http://" + address + "/HSBarcodeAPPWS", HsApplication.sCustomerProjectServerIP);
        // the server records the request, finds no welcome word for it and refuses online registration
        Ui.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The registration dialog is opened asynchronously, so it is only read once waitFor has
        // seen it.
        AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
        // The message must hold the request_code text, a colon, exactly 32 hex characters and a
        // newline; the group is kept to match the input dialog.
        Matcher code = Pattern.compile(Pattern.quote(config.getString(R.string.request_code)) + ":([0-9a-fA-F]{32})\n")
                .matcher(shadowOf(register).getMessage());
        assertTrue(code.find());
        assertEquals(config.getString(R.string.please_register) + ":", shadowOf(register).getTitle());

        // The neutral button opens the code input dialog; idling the main looper lets the dialog
        // posted from the click appear.
        register.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        // The input dialog repeats the same request code at the end of its message.
        assertTrue(shadowOf(input).getMessage().toString().endsWith(code.group(1)));
        ((EditText) input.findViewById(R.id.etInput)).setText("0123456789abcdef0123456789abcdef");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The toast is three strings joined: check_code, input and sFalse.
        assertEquals(config.getString(R.string.check_code) + config.getString(R.string.input) + config.getString(R.string.sFalse),
                ShadowToast.getTextOfLatestToast());
        // The key is read as "derviceNo", the spelling it is stored under; it stays empty, nothing
        // is started and the screen stays open after a refused code.
        assertEquals("", DMLDBHelper.getData("derviceNo", app));
        assertNull(shadowOf(config).getNextStartedActivity());
        assertFalse(config.isFinishing());
    }

    @Test
    public void unreachableAddressShowsTheMessageAndNoNetworkOnlyAToast() throws Exception {
        // Port 1 on the loopback address gets no answer, so saving it leads to the error message
        // instead of the registration dialog.
        final ConfigActivity config = open();
        ((EditText) config.findViewById(R.id.etConfigIp)).setText("127.0.0.1:1");
        config.findViewById(R.id.btnConfigOk).performClick();
        final TextView message = (TextView) config.findViewById(R.id.tvConfigMessage);
        // The connection attempt runs off the main thread, so the test polls until the message
        // view becomes visible.
        Ui.waitFor(() -> message.isShown());
        assertEquals(config.getString(R.string.config_IP_input_error_msg), message.getText().toString());

        // Both the active network and the network list are removed so the screen's connectivity
        // check finds nothing.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).clearAllNetworks();
        // Reset so the latest toast can only come from the next click.
        ShadowToast.reset();
        config.findViewById(R.id.btnConfigOk).performClick();
        assertEquals(config.getString(R.string.net_not_error), ShadowToast.getTextOfLatestToast());
        // With no network the click stops at the toast and no dialog is opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serviceTypeIsChosenFromTheLayoutButtonSavedAndShown() {
        ConfigActivity config = open();
        TextView type = (TextView) config.findViewById(R.id.tvWSType);
        // The default type is IIS, shown after a space and a full-width colon.
        assertEquals(" ：IIS", type.getText().toString());
        // the button beside it, wired by the layout's android:onClick
        ((ViewGroup) type.getParent()).getChildAt(0).performClick();
        // Item 1 of the list is the one stored as "Python".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Python", DMLDBHelper.getData("wsType", app));
        assertEquals(" ：Python", type.getText().toString());
    }

    @Test
    public void languageIsSavedAndTheScreenRecreatedInIt() {
        // The controller is kept and get() is called again after each switch, instead of holding
        // one activity reference across the rebuild.
        ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class,
                new Intent().putExtra("isShowLanguage", true)).setup();
        // Trimmed because the English label is compared without its surrounding spaces.
        assertEquals("OK", ((Button) controller.get().findViewById(R.id.btnConfigOk)).getText().toString().trim());
        controller.get().findViewById(R.id.rdConfigLanguageChinese).performClick();
        // Idling lets the rebuild posted by the radio click run before the new labels are read.
        ShadowLooper.idleMainLooper();
        assertEquals("zh", DMLDBHelper.getData("language", app));
        // After the switch the button shows the Chinese label, and the radio button stays checked
        // in the rebuilt screen.
        assertEquals("确定", ((Button) controller.get().findViewById(R.id.btnConfigOk)).getText().toString());
        assertTrue(((RadioButton) controller.get().findViewById(R.id.rdConfigLanguageChinese)).isChecked());

        controller.get().findViewById(R.id.rdConfigLanguageEnglish).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("en", DMLDBHelper.getData("language", app));
        ConfigActivity config = controller.get();
        assertEquals("OK", ((Button) config.findViewById(R.id.btnConfigOk)).getText().toString().trim());
        assertTrue(((RadioButton) config.findViewById(R.id.rdConfigLanguageEnglish)).isChecked());

        // Cancel only finishes the screen; it saves nothing.
        config.findViewById(R.id.btnConfigCancel).performClick();
        assertTrue(config.isFinishing());
        // opened from the menu or login screen the language choice is hidden
        ConfigActivity fromMenu = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals(View.GONE, fromMenu.findViewById(R.id.rdgConfigLanguage).getVisibility());
    }
}
