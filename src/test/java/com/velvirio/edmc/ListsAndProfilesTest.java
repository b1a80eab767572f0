/*
 * Robolectric tests for the list screens, the profile screens, and the location switch and
 * service. Each test logs in first and checks the screens against the test server's data. List
 * screens are driven through their toolbar menu: search submits a query through the SearchView,
 * refresh reloads, and the rows helper waits for an expected row count. Several tests set shared
 * Config fields such as KEY_PASS before starting a screen, because those screens read them as the
 * id to show.
 */
package com.velvirio.edmc;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ListsAndProfilesTest extends ServerTestBase {

    @Test
    public void accountTransactionsListSearchAndRefresh() {
        loggedInAs("rep1");
        AccountTransactionListActivity a = start(AccountTransactionListActivity.class);
        RecyclerView rv = rows(a, R.id.activity_account_transaction_list, 4);
        assertEquals("INV-5005-Medical fee - Monir Khan", row(rv, 0, R.id.tvAccount));
        assertEquals("৳ 1800.00", row(rv, 0, R.id.tvDebit));
        search(a, "Rubel");
        rows(a, R.id.activity_account_transaction_list, 1);
        assertEquals("INV-5004-Medical fee - Rubel Sarkar", row(rv, 0, R.id.tvAccount));
        menu(a).performIdentifierAction(R.id.menu_refresh, 0);
        rows(a, R.id.activity_account_transaction_list, 4);
    }

    @Test
    public void introducersOfTheRepresentativeSearchAndRefresh() {
        loggedInAs("rep1");
        IntroducerListActivity a = start(IntroducerListActivity.class);
        RecyclerView rv = rows(a, R.id.activity_introducer_list, 2);
        assertEquals("Dhaka Overseas", row(rv, 0, R.id.tvLine_B));
        assertEquals("Kamal Hossain", row(rv, 0, R.id.tvLine_C));
        search(a, "Chattogram");
        rows(a, R.id.activity_introducer_list, 1);
        assertEquals("10000002", row(rv, 0, R.id.tvLine_A));
        menu(a).performIdentifierAction(R.id.menu_refresh, 0);
        rows(a, R.id.activity_introducer_list, 2);
    }

    @Test
    public void usersFromTheDrawerSearchRefreshAndRowOpensTheProfile() {
        loggedInAs("admin");
        Config.mnu_user = "No";
        UserAreaActivity home = start(UserAreaActivity.class);
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        waitFor(() -> drawer.findItem(R.id.nav_user).isVisible());
        drawer.performIdentifierAction(R.id.nav_user, 0);
        UserListActivity a = next(UserListActivity.class);
        RecyclerView rv = rows(a, R.id.activity_user_list, 4);
        search(a, "Nadia");
        rows(a, R.id.activity_user_list, 1);
        assertEquals("Inactive Representative", row(rv, 0, R.id.tvStatusType));
        menu(a).performIdentifierAction(R.id.menu_refresh, 0);
        rows(a, R.id.activity_user_list, 4);
        assertEquals("embassy1", row(rv, 2, R.id.tvLoginId));
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("embassy1", Config.KEY_PASS);
        UserProfileActivity p = next(UserProfileActivity.class);
        waitForText(p, R.id.tvName, "Saudi Embassy Desk");
        assertEquals("01711000003", text(p, R.id.tvPhone));
    }

    @Test
    public void listsShowNoRecordWhenTheSavedPasswordIsRefusedOrTheServerIsDown() {
        loggedInAs("rep1");
        server.users.get("rep1").password = "changed";
        for (Class<? extends Activity> c : List.of(AccountTransactionListActivity.class,
                IntroducerListActivity.class, UserListActivity.class)) {
            // Clearing toasts each round stops waitForToast from passing on the previous screen's
            // toast.
            ShadowToast.reset();
            Activity a = start(c);
            waitForToast("Unauthorised Access!");
            assertEquals(View.VISIBLE, a.findViewById(R.id.ivNoRecord).getVisibility());
        }
        server.stop();
        Activity a = start(IntroducerListActivity.class);
        waitForToast("Something went wrong");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivNoRecord).getVisibility());
    }

    @Test
    public void listsShowNoRecordWhenTheServerAnswersNoListAndPreRegistrationWaitsForItsIntroducers() {
        loggedInAs("rep1");
        // KEY_PASS "2" gives the comment list a post id to load.
        Config.KEY_PASS = "2";
        Config.access_create_pre_registration = "Yes";
        serverAnswers(200, "Database error");
        for (Class<? extends Activity> c : LIST_SCREENS) {
            ShadowToast.reset();
            Activity a = start(c);
            waitFor(() -> a.findViewById(R.id.ivNoRecord).getVisibility() == View.VISIBLE); // pre-registration's spinners toast too
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        }
        PreRegistrationListActivity preRegistrations = start(PreRegistrationListActivity.class);
        click(preRegistrations, R.id.fab);
        assertEquals("Please select an introducer!", ShadowToast.getTextOfLatestToast());
        menu(preRegistrations).performIdentifierAction(R.id.menu_refresh, 0);
        serverAnswers(200, "");
        ShadowToast.reset();
        start(IntroducerListActivity.class);
        waitForToast("Something went wrong");
    }

    @Test
    public void listsReloadOnOneRequestQueueAndStopItWhenClosed() {
        loggedInAs("rep1");
        Config.KEY_PASS = "2";
        for (Class<? extends Activity> c : LIST_SCREENS) {
            long before = dispatchers();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(c).setup();
            Activity a = screen.get();
            waitFor(() -> menu(a).findItem(R.id.menu_refresh) != null);
            if (a instanceof PreRegistrationListActivity) {
                waitFor(() -> ((Spinner) a.findViewById(R.id.spinnerIntroducer)).getSelectedItem() != null
                        && ((Spinner) a.findViewById(R.id.spinnerStatus)).getSelectedItem() != null);
            }
            for (int i = 0; i < 3; i++) {
                menu(a).performIdentifierAction(R.id.menu_refresh, 0);
            }
            // More than four extra threads would mean a refresh built a second request queue.
            assertTrue(c.getSimpleName(), dispatchers() - before <= 4);
            screen.destroy();
            // Waits rather than asserting at once, because the queue's threads end some time after
            // the queue is stopped.
            waitFor(() -> dispatchers() <= before);
        }
    }

    @Test
    public void listsAcceptASavedPasswordHoldingHashAmpersandAndPlus() {
        server.users.get("rep1").password = "Sun&Moon+7#";
        loggedInAs("rep1");
        rows(start(UserAreaActivity.class), R.id.activity_post_list, 5);
        Config.KEY_PASS = "2";
        rows(start(CommentListActivity.class), R.id.activity_comment_list, 2);
        rows(start(AccountTransactionListActivity.class), R.id.activity_account_transaction_list, 4);
        rows(start(PreRegistrationListActivity.class), R.id.activity_pre_registration_list, 3);
    }

    @Test
    public void callNeedsThePhonePermissionAndViewingAProfileKeepsTheViewersUserType() {
        loggedInAs("admin");
        Config.NOTIFICATION_USER = false;
        Config.KEY_PASS = "rep1";
        UserProfileActivity p = start(UserProfileActivity.class);
        waitForText(p, R.id.bCall, "Call to 01711000002");
        assertEquals("Super Admin", Config.KEY_USER_TYPE_VALUE);
        app().denyPermissions(CALL_PHONE);
        click(p, R.id.bCall);
        assertEquals("Pls config your phone!", ShadowToast.getTextOfLatestToast());
        assertNull(app().getNextStartedActivity());
        app().grantPermissions(CALL_PHONE);
        click(p, R.id.bCall);
        Intent call = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01711000002", call.getDataString());
    }

    @Test
    public void personalProfileShowsTheOwnProfileAndUpdatesIt() {
        loggedInAs("rep1");
        PersonalProfileActivity a = start(PersonalProfileActivity.class);
        waitForText(a, R.id.etName, "Rahim Uddin");
        assertEquals("rep1@mail.example", text(a, R.id.etEmail));
        type(a, R.id.etName, "Rahim Uddin Khan");
        type(a, R.id.etPhone, "01799999999");
        click(a, R.id.bUpdate);
        waitForToast("Profile Updated.");
        assertEquals("Rahim Uddin Khan", server.users.get("rep1").name);
        assertEquals("01799999999", server.users.get("rep1").phone);
    }

    @Test
    public void changePasswordNeedsTheCurrentOneAndKeepsTheSessionWorking() {
        loggedInAs("rep1");
        PersonalProfileActivity a = start(PersonalProfileActivity.class);
        type(a, R.id.etCurrentPassword, "wrong");
        type(a, R.id.etNewPassword, "rep456");
        type(a, R.id.etConfirmPassword, "rep456");
        click(a, R.id.bChangePassword);
        waitForToast("Current Password is incorrect!");
        assertEquals("rep123", prefs().getString("Password", ""));
        type(a, R.id.etCurrentPassword, "rep123");
        click(a, R.id.bChangePassword);
        waitForToast("Password Changed.");
        assertEquals("rep456", server.users.get("rep1").password);
        assertEquals("rep456", prefs().getString("Password", ""));
        rows(start(AccountTransactionListActivity.class), R.id.activity_account_transaction_list, 4);
    }

    @Test
    public void locationSwitchStartsAndStopsTheGpsService() {
        loggedInAs("rep1");
        app().grantPermissions(ACCESS_FINE_LOCATION);
        UserLocationActivity a = start(UserLocationActivity.class);
        click(a, R.id.swLocation);
        assertEquals(MyGPSService.class.getName(), app().getNextStartedService().getComponent().getClassName());
        assertTrue(((SwitchCompat) start(UserLocationActivity.class).findViewById(R.id.swLocation)).isChecked());
        click(a, R.id.swLocation);
        assertEquals("OFF", prefs().getString("LocationService", ""));
        assertEquals(MyGPSService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void locationPermissionRefusedTurnsTheSwitchBackOffAndGrantedStartsTheService() {
        loggedInAs("rep1");
        app().denyPermissions(ACCESS_FINE_LOCATION);
        UserLocationActivity a = start(UserLocationActivity.class);
        String[] asked = {ACCESS_FINE_LOCATION};
        click(a, R.id.swLocation);
        assertNull(app().getNextStartedService());
        // The result is fed in by hand with request code 1, the code the activity asks with.
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchCompat) a.findViewById(R.id.swLocation)).isChecked());
        assertEquals("OFF", prefs().getString("LocationService", ""));
        click(a, R.id.swLocation);
        a.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MyGPSService.class.getName(), app().getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void gpsServiceStopsItselfWithoutThePermissionElsePostsEachFixUntilDestroyed() {
        loggedInAs("rep1");
        app().denyPermissions(ACCESS_FINE_LOCATION);
        assertTrue(shadowOf(Robolectric.buildService(MyGPSService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
        app().grantPermissions(ACCESS_FINE_LOCATION);
        ServiceController<MyGPSService> service = Robolectric.buildService(MyGPSService.class).create().startCommand(0, 1);
        LocationManager lm = (LocationManager) service.get().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.8103);
        fix.setLongitude(90.4125);
        shadowOf(lm).simulateLocation(fix);
        waitFor(() -> "23.8103".equals(server.users.get("rep1").latitude));
        assertEquals("90.4125", server.users.get("rep1").longitude);
        service.destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    /**
     * The seven list screens that the error and request-queue tests go through in turn.
     */
    private static final List<Class<? extends Activity>> LIST_SCREENS = List.of(UserAreaActivity.class,
            CommentListActivity.class, AccountTransactionListActivity.class, IntroducerListActivity.class,
            NotificationListActivity.class, PreRegistrationListActivity.class, UserListActivity.class);

    // Volley's live network threads, four to a request queue
    private static long dispatchers() {
        // Counts by thread type across the whole JVM, so dispatchers left by earlier screens are
        // part of the baseline each loop takes.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    private ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private Menu menu(Activity a) {
        // Reads the menu from the toolbar view, where these screens' search and refresh items are
        // found.
        return ((Toolbar) a.findViewById(R.id.toolbar_layout)).getMenu();
    }

    private void search(Activity a, String query) {
        // The search item may not exist yet when the screen starts, so this waits for it.
        // Submitting the query then runs the screen's filter.
        waitFor(() -> menu(a).findItem(R.id.action_search) != null);
        menu(a).performIdentifierAction(R.id.action_search, 0);
        ((SearchView) menu(a).findItem(R.id.action_search).getActionView()).setQuery(query, true);
    }

    private String row(RecyclerView rv, int position, int id) {
        // Returns the text of one view inside the row; the row must be laid out or the holder
        // lookup gives null.
        return text(rv.findViewHolderForAdapterPosition(position).itemView, id);
    }
}
