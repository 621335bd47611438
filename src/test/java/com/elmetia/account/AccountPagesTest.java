/*
 * Robolectric tests for the account pages. Each test gets a new CommunityServer, RequestHelper
 * pointed at it, and a fresh BaseActivity window, and tearDown resets the static state they touch.
 * The helpers drive whichever page is on top of IntentHelper's navigator: they type text, click
 * with the clock advanced, and wait with MainLooper.runUntil for the server's answers to arrive.
 * Each test checks both what the page shows and the rows the server recorded in mails, codes,
 * passwords, users and images.
 */
package com.elmetia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetia.account.ui.AccountHelpPage;
import com.elmetia.account.ui.AccountLookupPage;
import com.elmetia.account.ui.EmailSentPage;
import com.elmetia.account.ui.EmailVerifyPage;
import com.elmetia.account.ui.PhoneVerifyPage;
import com.elmetia.account.ui.ProfileEditPage;
import com.elmetia.core.ServerConfig;
import com.elmetia.core.ui.BaseActivity;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSettings;
import com.elmetia.model.UserModel;
import com.elmetia.network.RequestHelper;
import com.elmetia.photo.picker.PhotoRequestPage;
import com.elmetia.res.R;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.widget.BasePage;
import com.lanvotec.MainLooper;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.resource.ResourceIds;
import com.lanvotec.util.PreferenceUtil;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The account pages in the community window, against the server's stand-in: recovering an
 * account, registering by e-mail, completing the profile, and the form rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountPagesTest {
    private CommunityServer server;
    private ActivityController<BaseActivity> window;

    @Before
    public void setUp() throws Exception {
        server = CommunityServer.start();
        // The URL is set before the window is built, so every request from the pages goes to this
        // server.
        RequestHelper.setServerUrl(server.getUrl());
        window = Robolectric.buildActivity(BaseActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The current user and the server type are static and would carry into the next test, so
        // both are reset here, along with the window and the server.
        window.pause().stop().destroy();
        UserManager.setCurrentUser(null);
        ServerConfig.setServerType(0);
        server.stop();
    }

    /**
     * Returns a new map on each call, so values put in for one page never reach another.
     */
    private HashMap<String, Object> params() {
        return new HashMap<String, Object>();
    }

    /**
     * The JSON is written in org.json's lenient form, with unquoted keys and single-quoted
     * strings, which JSONObject's parser accepts.
     */
    private void addUser(String json) throws Exception {
        server.data.table("users").add(new JSONObject(json));
    }

    /**
     * Every lookup goes through the navigator's top page, so view() finds only ids that exist on
     * the page currently in front.
     */
    private BasePage top() {
        return IntentHelper.getNavigator().getTopPage();
    }

    private View view(int id) {
        return top().getRootView().findViewById(id);
    }

    /**
     * setText fires the page's text listeners just as typing does, which is how the form rules in
     * the last test get to run.
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Clicks the view as a user does: only when it is enabled, and not sooner than a click allows. */
    private void click(int id) {
        // Advances the main looper's clock by one second before each click. This spaces clicks out
        // as the comment above requires and runs any posted work that falls due in that second.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View v = view(id);
        // performClick calls the listener even on a disabled view. The assertion makes the test
        // fail wherever a user could not click.
        assertTrue(v.isEnabled());
        v.performClick();
    }

    private void waitFor(Class<?> pageClass) throws Exception {
        // The wait accepts any instance of the class, subclasses included, but the assertion then
        // requires the exact class.
        MainLooper.runUntil(() -> pageClass.isInstance(top()));
        assertSame(pageClass, top().getClass());
    }

    /**
     * Shows a new lookup page on each call and clears earlier toasts, so an old toast cannot end
     * the wait. It waits until either another page is on top or a toast appears, and returns
     * whatever is then on top. An unknown name, for example, leaves the lookup page itself.
     */
    private BasePage lookUp(String name) throws Exception {
        IntentHelper.showPage(new AccountLookupPage(window.get(), null, params()));
        type(R.id.lookup_account, name);
        ShadowToast.reset();
        click(R.id.lookup_submit);
        BasePage lookup = top();
        MainLooper.runUntil(() -> top() != lookup || ShadowToast.getLatestToast() != null);
        return top();
    }

    @Test
    public void lookingUpAnAccountWithAnEmailSendsTheRecoveryMailThere() throws Exception {
        addUser("{user_id:'5',username:'neko',email:'neko@example.org'}");
        // Spaces around the name are passed in on purpose; the expected route shows they don't
        // stop the account from being found.
        lookUp("  neko ");
        assertSame(EmailSentPage.class, top().getClass());
        assertEquals("A message to reset your password was sent to \"neko@example.org\".",
                ((TextView) view(R.id.email_sent_message)).getText().toString());
        // The first row in the mail table must be a recovery mail.
        assertEquals("recovery", server.data.table("mails").get(0).getString("kind"));
    }

    @Test
    public void lookupRoutesFollowTheContactAndTheServerType() throws Exception {
        // Three contact cases: a phone number with a region code, an account with no contact, and
        // a phone number without a region code.
        addUser("{user_id:'6',username:'tama',phone_number:'13800138000',phone_regioncode:'86'}");
        addUser("{user_id:'7',username:'mike'}");
        addUser("{user_id:'8',username:'kuro',phone_number:'55512345'}");
        assertSame(PhoneVerifyPage.class, lookUp("tama").getClass());
        // A phone number without a region code still leads to phone verification.
        assertSame("a local number is shown too", PhoneVerifyPage.class, lookUp("kuro").getClass());
        // The masking is shown by two examples: 8 digits keep the first 3 and the last 1
        // ("555****5"), and the 11 digits below keep the first 3 and the last 4. Both show four
        // stars.
        assertEquals("555****5", ((TextView) view(R.id.phone_number)).getText().toString());
        assertSame(AccountHelpPage.class, lookUp("mike").getClass());
        // With server type 1, even an account with a phone number is sent to the help page.
        ServerConfig.setServerType(1);
        assertSame(AccountHelpPage.class, lookUp("tama").getClass());

        // An unknown name leaves the lookup page on top and names the account in a toast.
        assertSame(AccountLookupPage.class, lookUp("nobody").getClass());
        assertEquals("no such account: nobody", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordIsResetWithTheCodeTextedToThePhone() throws Exception {
        addUser("{user_id:'6',username:'tama',phone_number:'13800138000',phone_regioncode:'86'}");
        // Scene 3 and the phone number reach the page through the params map.
        LoginSettings settings = new LoginSettings();
        settings.scene = 3;
        HashMap<String, Object> params = params();
        params.put("login_settings", settings);
        params.put("phoneNumber", "13800138000");
        IntentHelper.showPage(new PhoneVerifyPage(window.get(), null, params));
        assertEquals("138****8000", ((TextView) view(R.id.phone_number)).getText().toString());

        click(R.id.phone_send_code);
        // This is the table's own list, so later reads see the rows the server adds or removes.
        List<JSONObject> codes = server.data.table("codes");
        // The wait ends on any toast, and by then the code row must exist.
        MainLooper.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("13800138000", codes.get(0).getString("phone"));
        String code = codes.get(0).getString("code");

        // Chooses a code that cannot match the real one: "111111" if the real code is "000000",
        // and "000000" otherwise.
        type(R.id.phone_verify_code, code.equals("000000") ? "111111" : "000000");
        type(R.id.phone_password, "new-secret");
        click(R.id.phone_submit);
        MainLooper.runUntil(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        // A wrong code must store no password.
        assertTrue(server.data.table("passwords").isEmpty());

        type(R.id.phone_verify_code, code);
        click(R.id.phone_submit);
        // Waits for both the stored row and the toast, because their arrival order is not fixed.
        MainLooper.runUntil(() -> !server.data.table("passwords").isEmpty()
                && "Your password was reset.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject password = server.data.table("passwords").get(0);
        assertEquals("6", password.getString("user_id"));
        assertEquals("new-secret", password.getString("password"));
        assertEquals("Your password was reset.", ShadowToast.getTextOfLatestToast());
        // A code that has been used is removed from its table.
        assertTrue(codes.isEmpty());
    }

    @Test
    public void registeringByEmailLogsInShowsTheSentStateAndLeadsToTheProfile() throws Exception {
        IntentHelper.showPage(new EmailVerifyPage(window.get(), null, params()));
        // The address is typed with spaces around it, and the stored e-mail is expected trimmed.
        type(R.id.email_input, " cat@example.org ");
        type(R.id.email_password, "secret1");
        click(R.id.email_submit);
        // Success is detected by the next button becoming visible.
        MainLooper.runUntil(() -> view(R.id.email_next).getVisibility() == View.VISIBLE);

        UserModel user = LoginManager.getCurrentUser();
        // Both managers must hand back the same logged-in object.
        assertSame(UserManager.getCurrentUser(), user);
        assertEquals("cat@example.org", user.email);
        assertEquals("cat@example.org", ((TextView) view(R.id.email_status_title)).getText().toString());
        assertEquals(View.GONE, view(R.id.email_input).getVisibility());
        assertEquals(View.GONE, view(R.id.email_submit).getVisibility());
        // A successful send records a last-send time greater than 0 in the preferences.
        assertTrue(PreferenceUtil.getPreferences(window.get()).getLong("lastEmailSendTime", 0) > 0);
        assertEquals("verify", server.data.table("mails").get(0).getString("kind"));
        assertEquals("secret1", server.data.table("passwords").get(0).getString("password"));

        click(R.id.email_next);
        waitFor(ProfileEditPage.class);
        // The profile page shows the username the server generated, prefixed with "Account: ".
        assertEquals("Account: " + user.username, ((TextView) view(R.id.profile_username)).getText().toString());

        // The same e-mail can't be registered twice.
        UserManager.setCurrentUser(null);
        IntentHelper.showPage(new EmailVerifyPage(window.get(), null, params()));
        type(R.id.email_input, "cat@example.org");
        type(R.id.email_password, "secret2");
        click(R.id.email_submit);
        MainLooper.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("this e-mail is already registered", ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager.getCurrentUser());
    }

    /** The device's images: one, whose bytes the resolver serves. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            cursor.addRow(new Object[] {1L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void savingTheProfileSendsItWithTheCroppedAvatarAndFinishesTheLogin() throws Exception {
        addUser("{user_id:'10001',username:'user10001',email:'cat@example.org',user_token:'t1'}");
        // A user with a token is logged in before the profile page opens.
        UserManager.setCurrentUser(UserModel.parse(server.data.table("users").get(0)));
        Robolectric.buildContentProvider(Images.class).create("media");
        // A 60x40 JPEG is served at EXTERNAL_CONTENT_URI + "/1", which matches the _ID the
        // provider returns. The uploaded avatar is expected to be 40x40, a square the size of the
        // shorter side.
        byte[] photo = BitmapUtil.bitmapToJpeg(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        Shadows.shadowOf(window.get().getContentResolver()).registerInputStreamSupplier(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), () -> new ByteArrayInputStream(photo));
        final ArrayList<Object> finished = new ArrayList<Object>();
        // The observer records each finish notification's obj. It is added before the page is
        // shown and removed after the wait.
        Observer observer = (o, n) -> finished.add(((Notification) n).obj);
        NotificationCenter.addObserver(observer, "kt.loginregister.finish");
        LoginSettings settings = new LoginSettings();
        HashMap<String, Object> params = params();
        params.put("login_settings", settings);
        IntentHelper.showPage(new ProfileEditPage(window.get(), null, params));
        // Submit starts disabled on an empty profile.
        assertFalse(view(R.id.profile_submit).isEnabled());
        type(R.id.profile_nickname, "Tama");

        click(R.id.profile_gender);
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(1).performClick();
        assertEquals("Female", ((TextView) view(R.id.profile_gender)).getText().toString());

        click(R.id.profile_birthday);
        PopupWindow picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming the picker without changing it keeps its initial date, which the saved
        // birthday is expected to match today as yyyyMMdd.
        picker.getContentView().findViewById(ResourceIds.IdRes.datepickerConfirm).performClick();
        // Runs the update the confirmation posted.
        ShadowLooper.idleMainLooper();
        String today = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());

        click(R.id.profile_avatar);
        waitFor(PhotoRequestPage.class);
        // Clicks position 0, the only image the provider lists, after which the page must go back
        // to ProfileEditPage.
        findGrid(top().getRootView()).performItemClick(null, 0, 0);
        assertSame(ProfileEditPage.class, top().getClass());
        // The avatar badge is expected to be hidden once a photo has been picked.
        assertEquals(View.GONE, view(R.id.profile_avatar_badge).getVisibility());

        click(R.id.profile_submit);
        MainLooper.runUntil(() -> !finished.isEmpty());
        NotificationCenter.removeObserver(observer, "kt.loginregister.finish");
        // The notification must carry the same settings object that was passed in params.
        assertSame(settings, finished.get(0));
        JSONObject saved = server.data.table("users").get(0);
        assertEquals("Tama", saved.getString("nickname"));
        assertEquals(2, saved.getInt("gender"));
        assertEquals(today, saved.getString("birthday"));
        // The avatar is stored under avatar_ plus the user id plus .jpg, and must decode to the
        // 40x40 crop.
        byte[] avatar = server.data.images.get("avatar_10001.jpg");
        Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        assertEquals(40, uploaded.getWidth());
        assertEquals(40, uploaded.getHeight());
        assertEquals("Tama", LoginManager.getCurrentUser().nickname);
        // After the save, the logged-in user carries the new nickname and an avatar URL.
        assertNotNull(LoginManager.getCurrentUser().headUrl);
    }

    /**
     * Searches depth first and returns the first GridView found, or null if the tree has none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @Test
    public void formRulesShowTheirFailureOnTheFieldAndKeepSubmitOff() throws Exception {
        IntentHelper.showPage(new AccountLookupPage(window.get(), null, params()));
        TextView name = (TextView) view(R.id.lookup_account);
        View lookup = view(R.id.lookup_submit);
        // Submit is off until the field passes its rule.
        assertFalse(lookup.isEnabled());
        // One character is below the 2-to-30 range and gets the length error.
        name.setText("a");
        assertEquals("Enter 2 to 30 characters", name.getError().toString());
        assertFalse(lookup.isEnabled());
        // A name of spaces only is treated as empty and gets the required error instead.
        name.setText("  ");
        assertEquals("Required", name.getError().toString());
        // Two characters clear the error and turn submit on.
        name.setText("ab");
        assertNull(name.getError());
        assertTrue(lookup.isEnabled());

        IntentHelper.showPage(new EmailVerifyPage(window.get(), null, params()));
        type(R.id.email_input, "cat@example.org");
        TextView password = (TextView) view(R.id.email_password);
        // Even with a valid e-mail, a 5-character password is below the 6-to-20 range and keeps
        // submit off.
        password.setText("12345");
        assertEquals("Enter 6 to 20 characters", password.getError().toString());
        assertFalse(view(R.id.email_submit).isEnabled());
    }
}
