package com.velvirio.edmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class StartAndAccountTest extends ServerTestBase {

    @Test
    public void splashGoesToLoginWhenTheServerIsUp() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        waitForStarted(LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAsksForAnUpdateWhenTheVersionDiffersAndStillGoesToLogin() {
        server.options.put("AndroidAppVersion", "2.0");
        start(SplashScreenActivity.class);
        waitForStarted(LoginActivity.class);
        assertTrue(ShadowToast.showedToast("Please Update The Version!"));
    }

    @Test
    public void splashUnderMaintenanceToastsAndCloses() {
        server.options.put("UnderMaintenance", "Yes");
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        waitForToast("Sorry! Currently the app is under maintenance. We will get back to you soon.");
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void splashWithoutAnAnswerIn10SecondsShowsTheErrorScreen() throws InterruptedException {
        server.stop();
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Activity error = next(ErrorActivity.class);
        assertTrue(splash.isFinishing());
        ArrayList<View> found = new ArrayList<>();
        error.getWindow().getDecorView().findViewsWithText(found, "The server can't be reached", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void loginSavesTheProfileAndOpensHome() {
        Config.KEY_USER_TYPE_VALUE = null;
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etLoginId)).setText("rep1");
        ((EditText) login.findViewById(R.id.etPassword)).setText("rep123");
        click(login, R.id.bLogin);
        background.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // home waits for the profile, so that it opens with the user type known
        assertNull(shadowOf(login).getNextStartedActivity());
        background.remove(0).run();
        waitForStarted(UserAreaActivity.class);
        assertEquals("Representative", prefs().getString("UserType", ""));
        assertEquals("Representative", Config.KEY_USER_TYPE_VALUE);
        assertEquals("2", prefs().getString("UserId", ""));
        assertEquals("Rahim Uddin", prefs().getString("UserName", ""));
        assertEquals("Login Success.", ShadowToast.getTextOfLatestToast());
        assertTrue(!server.users.get("rep1").token.isEmpty());
    }

    @Test
    public void savedPasswordLogsInAtOnce() {
        loggedInAs("embassy1");
        start(LoginActivity.class);
        waitForStarted(UserAreaActivity.class);
        assertEquals("Login Success.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsToastedAndStaysOnLogin() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etLoginId, "rep1");
        type(login, R.id.etPassword, "rep124");
        click(login, R.id.bLogin);
        waitForToast("Login ID or Password is incorrect!");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void unverifiedLoginGoesToVerificationAndTheOtpVerifiesTheAccount() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etLoginId, "newuser");
        type(login, R.id.etPassword, "new123");
        click(login, R.id.bLogin);
        VerificationActivity verification = next(VerificationActivity.class);
        assertEquals("newuser", ((EditText) verification.findViewById(R.id.etLoginId)).getText().toString());
        type(verification, R.id.etOTP, "482913");
        click(verification, R.id.bVerify);
        waitForStarted(LoginActivity.class);
        assertEquals("Verification Success.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.users.get("newuser").verified);
    }

    @Test
    public void wrongOtpIsToastedAndLeavesTheAccountUnverified() {
        prefs().edit().putString("LoginId", "newuser").commit();
        VerificationActivity verification = start(VerificationActivity.class);
        type(verification, R.id.etOTP, "482914");
        click(verification, R.id.bVerify);
        waitForToast("Invalid Login ID or OTP!");
        assertNull(shadowOf(verification).getNextStartedActivity());
        assertFalse(server.users.get("newuser").verified);
    }

    @Test
    public void registrationCreatesAnUnverifiedAccountAndOpensVerification() {
        click(start(LoginActivity.class), R.id.bRegistration);
        fillRegistration("karim7");
        VerificationActivity verification = next(VerificationActivity.class);
        assertEquals("karim7", ((EditText) verification.findViewById(R.id.etLoginId)).getText().toString());
        assertEquals("Registration Success.", ShadowToast.getTextOfLatestToast());
        assertFalse(server.users.get("karim7").verified);
        assertEquals("01712345678", server.users.get("karim7").phone);
    }

    @Test
    public void registrationWithATakenLoginIdIsToastedAndStays() {
        click(start(LoginActivity.class), R.id.bRegistration);
        RegisterActivity register = fillRegistration("rep1");
        waitForToast("Login ID already exists!");
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals("Rahim Uddin", server.users.get("rep1").name);
    }

    @Test
    public void forgottenPasswordSetsANewOneAndToastsTheReply() {
        click(start(LoginActivity.class), R.id.bForgetPassword);
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
        type(forget, R.id.etLoginId, "rep1");
        click(forget, R.id.bForgetPassword);
        waitForToast("A new password has been sent to your phone.");
        assertFalse(server.users.get("rep1").password.equals("rep123"));
    }

    @Test
    public void onlineVerificationOpensTheMedicalVerificationPageOfThePassport() {
        click(start(LoginActivity.class), R.id.bVerification);
        OnlineVerificationActivity online = next(OnlineVerificationActivity.class);
        type(online, R.id.etPassport, " BA1234563 ");
        click(online, R.id.bVerification);
        WebActivity web = next(WebActivity.class);
        assertEquals(Config.BASE_IP + "emcp/public/medicalVerification/BA1234563/Null",
                shadowOf((WebView) web.findViewById(R.id.wvWeb)).getLastLoadedUrl());
    }

    private RegisterActivity fillRegistration(String loginId) {
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.etName, "Karim Mia");
        type(register, R.id.etLoginId, loginId);
        type(register, R.id.etPhone, "01712345678");
        type(register, R.id.etEmail, "karim@mail.example");
        type(register, R.id.etPassword, "karim123");
        click(register, R.id.bRegister);
        return register;
    }
}
