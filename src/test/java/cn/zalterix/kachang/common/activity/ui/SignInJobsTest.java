/*
 * Drives the app's sign-in screens end to end under Robolectric through an AppHost. The host
 * launches the entry activity, returns the activity a screen started through next, and lets
 * pending work finish through settle. Each test reads outcomes from views, toasts, dialogs, the
 * UserInfo singleton and stored preferences, and reads server data only while holding the lock on
 * host.server().state(). Activities that started a code countdown are recorded in counting so
 * tearDown can cancel their timers before the host stops. WeChat's reply is injected by building
 * WXEntryActivity directly and calling its onResp.
 */
package cn.zalterix.kachang.common.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalterix.kachang.AppHost;
import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.Utils_SharedPreferences;
import cn.zalterix.kachang.mine.fragment.MineFragment;
import cn.zalterix.kachang.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs M1–M6: the start, signing in with WeChat or mobile + code, binding a mobile, the tips page, the stored session. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * This mobile is already bound to a user on the server side: code login succeeds with it, the
     * WeChat user with a mobile ends up with it, and binding it is refused.
     */
    private static final String XIAOMING = "13900000001";
    private AppHost host;
    /**
     * Holds each activity whose get-code button was tapped through enterMobileAndCode. tearDown
     * casts every entry to one of the two code screens, so only those may be added.
     */
    private final List<Activity> counting = new ArrayList<>();

    @Before
    public void setUp() {
        // A fresh host for every test, which tearDown stops.
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        for (Activity a : counting) {       // the 60 s "get code" countdowns would tick into the next test
            // Anything that is not a LoginPhoneActivity is cast to LoginPhoneBindActivity, so a
            // third kind of activity in counting would throw ClassCastException here.
            Timer timer = a instanceof LoginPhoneActivity ? ((LoginPhoneActivity) a).timer : ((LoginPhoneBindActivity) a).timer;
            if (timer != null) timer.cancel();
        }
        host.stop();
    }

    private void tap(Activity a, int id) {
        // performClick returns false when no click listener ran, so the assertion fails on a view
        // that isn't wired.
        assertTrue(a.findViewById(id).performClick());
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String sentCode(String mobile) {
        // Holds the state's monitor, as every server-state read in this class does. It returns
        // null when no code was sent, which unknownMobileIsToldToUseWeChatFirst relies on.
        synchronized (host.server().state()) {
            return host.server().state().captchaFor(mobile);
        }
    }

    /** Types the mobile, taps "get code" and types the code the server sent; returns the code. */
    private String enterMobileAndCode(Activity a, String mobile) {
        type(a, R.id.tv_account, mobile);
        tap(a, R.id.get_sms);
        // Recorded right after the tap that starts the countdown, so its timer is cancelled even
        // if the test fails later.
        counting.add(a);
        // The code is read only after settle, because sentCode is called once the get-code request
        // has been let finish.
        host.settle();
        String code = sentCode(mobile);
        type(a, R.id.et_password, code);
        return code;
    }

    /** WeChat hands WXEntryActivity its answer (what the SDK does after the user acts in WeChat). */
    private void weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // setup takes the activity through create, start and resume before onResp receives the
        // reply. Idling the main looper then runs whatever the reply posted.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- M3 WeChat ----

    @Test
    public void weChatNewUserIsKeptLoggedOutOnTheBindScreen() {
        Activity login = host.launch();
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.kc_common_btn_login_weixin).isShown());
        // On the start screen only the WeChat button shows; the account field and the
        // password-login button stay hidden.
        assertFalse(login.findViewById(R.id.account).isShown() || login.findViewById(R.id.login_btn_login).isShown());
        tap(login, R.id.kc_common_btn_login_weixin);
        host.next(login);                   // WXEntryActivity: the stand-in grants the sign-in
        host.settle();
        // The second next, after settle, returns the screen started once the sign-in reply was
        // handled.
        Activity bind = host.next(login);
        assertTrue(bind instanceof LoginPhoneBindActivity);
        // A new WeChat user already holds a token but has no mobile, and is not counted as logged
        // in at this point.
        assertFalse(UserInfo.getUserInfo().isLogin());
        assertNull(UserInfo.getUserInfo().getMobile());
        assertNotNull(UserInfo.getUserInfo().getToken());
        String clientToken = Utils_SharedPreferences.getInstance().getString("clientToken", "");
        synchronized (host.server().state()) {
            assertTrue(host.server().state().clientTokens.contains(clientToken));   // the device id App stored
        }
    }

    @Test
    public void weChatUserWithAMobileLandsOnMain() {
        Activity login = host.launch();
        tap(login, R.id.kc_common_btn_login_weixin);
        // Consumes the recorded WXEntryActivity start without running it. The reply then comes
        // from weChatAnswers, and the next started activity is whatever follows it.
        shadowOf(login).getNextStartedActivity();
        // For the assertions below to hold, the code "demo" must resolve to a user already bound
        // to XIAOMING.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "demo");
        host.settle();
        assertTrue(host.next(login) instanceof MainActivity);
        assertTrue(login.isFinishing());
        assertTrue(UserInfo.getUserInfo().isLogin());
        assertEquals(XIAOMING, UserInfo.getUserInfo().getMobile());
    }

    @Test
    public void refusedWeChatAuthorisationStaysOnLogin() {
        Activity login = host.launch();
        tap(login, R.id.kc_common_btn_login_weixin);
        shadowOf(login).getNextStartedActivity();
        weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        host.settle();
        // A refusal starts no activity at all.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the spinner is gone
        assertFalse(UserInfo.getUserInfo().isLogin());
    }

    // ---- M4 mobile + SMS code ----

    @Test
    public void mobileAndCodeLogInWithTheToken() {
        Activity login = host.launch();
        tap(login, R.id.kc_common_btn_login_phone);
        Activity phone = host.next(login);
        enterMobileAndCode(phone, XIAOMING);
        assertEquals("验证码已发送手机", ShadowToast.getTextOfLatestToast());
        tap(phone, R.id.get_sms);           // again while counting down: no second code
        host.settle();
        tap(phone, R.id.login_btn_login);
        host.settle();
        assertTrue(host.next(phone) instanceof MainActivity);
        UserInfo user = UserInfo.getUserInfo();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(user.getToken()));   // replies are not logged in a release build
        }
        assertTrue(user.isLogin());
        assertEquals(XIAOMING, user.getMobile());
        // The token must also be installed as the Token header of the HTTP client, so later
        // requests carry it.
        assertEquals(user.getToken(), OKHttpUtil.getInstance().getHeadermap().get("Token"));
        synchronized (host.server().state()) {
            // The server must map the same token back to the userId the app stored.
            assertEquals(user.getUserId(), host.server().state().userForToken(user.getToken()).userId);
        }
    }

    @Test
    public void unknownMobileIsToldToUseWeChatFirst() {
        Activity login = host.launch();
        tap(login, R.id.kc_common_btn_login_phone);
        Activity phone = host.next(login);
        type(phone, R.id.tv_account, "13700000009");
        tap(phone, R.id.get_sms);
        host.settle();
        assertEquals("用微信登录后，绑定手机号再尝试登录", ShadowToast.getTextOfLatestToast());
        // No code is recorded for a mobile the server refused.
        assertNull(sentCode("13700000009"));
    }

    @Test
    public void wrongCodeIsRefused() {
        Activity login = host.launch();
        tap(login, R.id.kc_common_btn_login_phone);
        Activity phone = host.next(login);
        String code = enterMobileAndCode(phone, XIAOMING);
        // Chooses a six-digit code that always differs from the one that was sent.
        type(phone, R.id.et_password, code.equals("111111") ? "222222" : "111111");
        tap(phone, R.id.login_btn_login);
        host.settle();
        assertNull(shadowOf(phone).getNextStartedActivity());
        assertFalse(phone.isFinishing());
        assertFalse(UserInfo.getUserInfo().isLogin());
    }

    // ---- M5 bind a mobile ----

    private Activity weChatNewUserOnBindScreen() {
        // Repeats the WeChat new-user flow from the first test and returns the bind screen it
        // lands on.
        Activity login = host.launch();
        tap(login, R.id.kc_common_btn_login_weixin);
        host.next(login);
        host.settle();
        return host.next(login);
    }

    @Test
    public void bindingAFreeNumberLogsIn() {
        Activity bind = weChatNewUserOnBindScreen();
        enterMobileAndCode(bind, "13700000008");
        tap(bind, R.id.get_sms);            // again while counting down: no second code
        host.settle();
        tap(bind, R.id.login_btn_login);
        host.settle();
        // Success is reported by toast before MainActivity is checked.
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.next(bind) instanceof MainActivity);
        assertTrue(UserInfo.getUserInfo().isLogin());
        assertEquals("13700000008", UserInfo.getUserInfo().getMobile());
    }

    @Test
    public void bindingATakenNumberIsRefused() {
        Activity bind = weChatNewUserOnBindScreen();
        enterMobileAndCode(bind, XIAOMING);
        tap(bind, R.id.login_btn_login);
        host.settle();
        assertEquals("手机号已被占用", ShadowToast.getTextOfLatestToast());
        // A refused bind starts nothing, and the user stays logged out.
        assertNull(shadowOf(bind).getNextStartedActivity());
        assertFalse(UserInfo.getUserInfo().isLogin());
    }

    @Test
    public void skippedUserIsInAndBindsLaterFromThePlusButton() {
        Activity bind = weChatNewUserOnBindScreen();
        TextView skip = bind.findViewById(R.id.title_right_text);
        // The skip action is the right-hand text of the title bar.
        assertEquals("先逛逛", skip.getText().toString());
        tap(bind, R.id.title_right_text);
        Activity main = host.next(bind);
        assertTrue(main instanceof MainActivity);
        // Dropping the cached instance makes the next getUserInfo call build a new one. A user who
        // skipped binding must still come out logged in.
        UserInfo.userInfo = null;           // read back as on the next start
        assertTrue(UserInfo.getUserInfo().isLogin());

        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(2).performClick();   // "+": no mobile yet
        // Confirming the dialog opens the bind screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick());
        Activity later = host.next(main);
        assertTrue(later instanceof LoginPhoneBindActivity);
        // Reached from main, the bind screen hides the skip action.
        assertEquals(View.GONE, later.findViewById(R.id.title_right_text).getVisibility());
        enterMobileAndCode(later, "13700000007");
        tap(later, R.id.login_btn_login);
        host.settle();
        assertTrue(later.isFinishing());    // back where the user came from
        // Binding from here starts no new screen.
        assertNull(shadowOf(later).getNextStartedActivity());
        assertEquals("13700000007", UserInfo.getUserInfo().getMobile());
    }

    // ---- M29 password login ----

    @Test
    public void passwordIsKeptOnlyWhenTheBoxIsTicked() {
        // Built directly, outside AppHost.launch, with the keep box left unticked as the next
        // assertion checks.
        Activity login = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(login, R.id.account, XIAOMING);
        type(login, R.id.password, "123456");
        assertFalse(((CheckBox) login.findViewById(R.id.login_cb_keep)).isChecked());
        tap(login, R.id.login_btn_login);
        host.settle();
        assertTrue(login.isFinishing());
        SharedPreferences sp = login.getSharedPreferences(RegistActivity.SP_LOGIN, Context.MODE_PRIVATE);
        // With the box unticked, neither the password nor a true cb_checked flag may end up in the
        // SP_LOGIN preferences file.
        assertFalse(sp.contains("password") || sp.getBoolean("cb_checked", false));
    }

    // ---- M6 tips link ----

    @Test
    public void tipsLinkOpensItsPageWithTheToken() {
        Activity login = host.launch();
        tap(login, R.id.kc_common_btn_login_weixin);    // signed in with WeChat, not yet bound: has a token
        host.next(login);
        host.settle();
        host.next(login).finish();                      // leaves the bind screen, back on the login screen
        tap(login, R.id.tv_common_login_tips);
        Activity web = host.next(login);
        assertTrue(web instanceof CommonWebViewActivity);
        String page = shadowOf((WebView) web.findViewById(R.id.yxt_kc_webview)).getLastLoadedUrl();
        // The loaded URL must end with the fixed path followed by the current user's token as the
        // token query parameter.
        assertTrue(page, page.endsWith("/pVD6XIK?token=" + UserInfo.getUserInfo().getToken()));
    }

    // ---- M1/M2 stored session ----

    @Test
    public void storedSessionSkipsLogin() {
        // With u1 recorded as logged in before launch, the start must go straight to MainActivity.
        host.loginAs("u1");
        assertTrue(host.launch() instanceof MainActivity);
    }

    @Test
    public void unauthorisedReplyLogsOutAndReturnsToTheStart() {
        host.loginAs("u1");
        Activity main = host.launch();
        // Lets the startup requests finish while the token is still valid on the server.
        host.settle();
        synchronized (host.server().state()) {
            host.server().state().tokens.clear();   // the session ends on the server
        }
        ((ViewGroup) main.findViewById(R.id.bottomBar)).getChildAt(4).performClick();  // 我的
        Fragment mine = null;
        // Keeps the last MineFragment among the attached fragments. If none is attached, mine
        // stays null and the refresh line throws.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = f;
        }
        ((BGARefreshLayout) mine.getView().findViewById(R.id.refreshLayout)).beginRefreshing();  // pull to refresh
        host.settle();
        // The refresh sent with the cleared token must log the user out, finish main and start
        // WelcomeActivity.
        assertFalse(UserInfo.getUserInfo().isLogin());
        assertTrue(main.isFinishing());
        Activity welcome = host.next(main);
        assertTrue(welcome instanceof WelcomeActivity);
    }
}
