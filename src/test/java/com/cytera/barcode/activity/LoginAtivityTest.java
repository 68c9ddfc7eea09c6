/*
 * Exercises the login screen against the ServerRule's server. The company spinner is filled from
 * the server, and leaving the user field selects and stores that user's company. A successful
 * login stores the menu rows and user data, then starts the menu with the list attached. Other
 * tests cover the Python web-service path chosen by the wsType setting, the refusal of empty
 * fields, the server's refusal message and the config button. Stored values are read back through
 * DMLDBHelper.getData.
 */
package com.cytera.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytera.barcode.Entity.AppLocalMenu;
import com.cytera.barcode.Entity.Company;
import com.cytera.barcode.R;
import com.cytera.barcode.ServerRule;
import com.cytera.barcode.Ui;
import com.cytera.barcode.util.DMLDBHelper;
import com.cytera.barcode.util.HsData;
import com.cytera.barcode.util.OtherUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The login screen, started behind the licence check with the ip setting pointed at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginAtivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void companiesComeFromTheServerAndLeavingTheUserFieldSelectsTheUsersCompany() throws Exception {
        LoginAtivity login = Ui.openLogin();
        final Spinner companies = (Spinner) login.findViewById(R.id.spLoginCompany);
        // Spinner positions follow the order of the server's company list.
        assertEquals("North Textiles", ((Company) companies.getItemAtPosition(0)).SCOMPANYNAME);
        assertEquals("South Garments", ((Company) companies.getItemAtPosition(1)).SCOMPANYNAME);

        EditText user = (EditText) login.findViewById(R.id.etLoginUserNo);
        // The lookup is meant to run when focus leaves the user field, so the field is focused
        // before the text is set and focus is then moved to the password field.
        user.requestFocus();
        user.setText("U02");
        login.findViewById(R.id.etLoginPwd).requestFocus();
        // Both the selection and the stored company_id change only after the server answers, so
        // they are polled together; U02 belongs to the second company, id 2.
        Ui.waitFor(() -> companies.getSelectedItemPosition() == 1 && "2".equals(DMLDBHelper.getData("company_id", RuntimeEnvironment.getApplication())));
        assertEquals("South Garments", DMLDBHelper.getData("company_name", app));
    }

    @Test
    public void loginFetchesAndStoresTheMenuSavesTheUserAndOpensTheMenu() throws Exception {
        // Ui.login returns the intent the login starts, and the menu list travels in it as a
        // serializable extra.
        Intent menu = Ui.login("U01", "1234");
        assertEquals(MenuAcitivity.class.getName(), menu.getComponent().getClassName());
        List<AppLocalMenu> listMenu = (List<AppLocalMenu>) menu.getSerializableExtra("list_menu");
        // Eight entries for U01, and the same eight rows are written to appLocalMenu under that
        // userNo.
        assertEquals(8, listMenu.size());
        Cursor stored = OtherUtil.getDb(app).rawQuery("select sTypeCode from appLocalMenu where userNo=?", new String[]{"U01"});
        assertEquals(8, stored.getCount());
        stored.close();
        assertEquals("U01", DMLDBHelper.getData("user_no", app));
        assertEquals("Alice Chen", DMLDBHelper.getData("user_name", app));
        // Stored as the string "false" after a login; the menu's logout item sets it to "true".
        assertEquals("false", DMLDBHelper.getData("is_login_out", app));
        // The user number is also kept in the static field HsData.userNo.
        assertEquals("U01", HsData.userNo);
    }

    @Test
    public void pythonServiceLogsInThroughItsProcedureAndShowsTheServersRefusal() throws Exception {
        // Saved before the screen opens so the login goes through the Python service rather than
        // the default one.
        DMLDBHelper.saveData("Python", "wsType", app);
        final LoginAtivity login = Ui.openLogin();
        ((EditText) login.findViewById(R.id.etLoginUserNo)).setText("U02");
        ((EditText) login.findViewById(R.id.etLoginPwd)).setText("wrong");
        // The server refuses the password: its text appears in the message view and no activity is
        // started.
        login.findViewById(R.id.btnLogin).performClick();
        final TextView message = (TextView) login.findViewById(R.id.tvLoginMessage);
        Ui.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Wrong user number or password", message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.etLoginPwd)).setText("abcd");
        login.findViewById(R.id.btnLogin).performClick();
        // The retry on the same screen succeeds, and U02 has three menu entries.
        Intent menu = Ui.nextStarted(login);
        assertEquals(3, ((List<?>) menu.getSerializableExtra("list_menu")).size());
        assertEquals("U02", DMLDBHelper.getData("user_no", app));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() throws Exception {
        final LoginAtivity login = Ui.openLogin();
        EditText user = (EditText) login.findViewById(R.id.etLoginUserNo);
        EditText pwd = (EditText) login.findViewById(R.id.etLoginPwd);
        // The empty-field checks give their own toasts, first for an empty user number, then for
        // an empty password.
        user.setText("");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.user_no_input_msg), ShadowToast.getTextOfLatestToast());
        user.setText("U01");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.password_input_msg), ShadowToast.getTextOfLatestToast());

        pwd.setText("9999");
        login.findViewById(R.id.btnLogin).performClick();
        final TextView message = (TextView) login.findViewById(R.id.tvLoginMessage);
        Ui.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Wrong user number or password", message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login neither finishes the screen nor stores a user number.
        assertFalse(login.isFinishing());
        assertEquals("", DMLDBHelper.getData("user_no", app));
    }

    @Test
    public void configButtonOpensTheConfigScreen() throws Exception {
        LoginAtivity login = Ui.openLogin();
        login.findViewById(R.id.btnConfig).performClick();
        // Idling lets any work posted by the click run before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent config = shadowOf(login).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), config.getComponent().getClassName());
        // Opened from the login, the config screen is told not to offer the language option.
        assertFalse(config.getBooleanExtra("isShowLanguage", false));
    }
}
