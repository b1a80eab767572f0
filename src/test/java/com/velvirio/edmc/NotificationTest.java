/*
 * Tests the notification list reached from the home screen's badge icons: its search and refresh,
 * how seen and not-seen rows are coloured, and which screen each notification type opens. The same
 * types are also fed as pushes through MyFirebaseMessagingService, using the base class's push and
 * screenOf helpers, to check what gets posted and where it leads. The list reads its filter from
 * Config.KEY_NOTIFICATION_TYPE, and other tests set that field directly instead of tapping an
 * icon.
 */
package com.velvirio.edmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationTest extends ServerTestBase {

    @Test
    public void badgeIconsOpenTheListOfTheirTypeWhichSearchNarrows() {
        loggedInAs("rep1");
        UserAreaActivity home = start(UserAreaActivity.class);
        int[] icons = {R.id.ivHeldup, R.id.ivUnfit, R.id.ivBlood, R.id.ivUrine, R.id.ivXray, R.id.ivNotification, R.id.ivFit};
        String[] types = {"HELD-UP", "UNFIT", "Blood", "Urine", "Xray", "All", "FIT"};
        for (int i = 0; i < icons.length; i++) {
            click(home, icons[i]);
            waitForStarted(NotificationListActivity.class);
            assertEquals(types[i], Config.KEY_NOTIFICATION_TYPE);
        }
        // The loop's last icon left "FIT" in Config, so this list shows the three FIT rows.
        NotificationListActivity list = start(NotificationListActivity.class);
        rows(list, R.id.activity_notifiction_list, 3);
        MenuItem search = ((Toolbar) list.findViewById(R.id.toolbar_layout)).getMenu().findItem(R.id.action_search);
        // Selecting the search item expands its SearchView. The query is then submitted (the true
        // argument), which narrows the rows.
        list.onOptionsItemSelected(search);
        ((SearchView) search.getActionView()).setQuery("Jahid", true);
        assertEquals("Jahid Hasan is FIT.", text(rows(list, R.id.activity_notifiction_list, 1).getChildAt(0), R.id.tvText));
        // Refresh drops the search and reloads the three rows.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        rows(list, R.id.activity_notifiction_list, 3);
    }

    @Test
    public void notSeenRowsStandOutUntilOpened() {
        loggedInAs("rep1");
        Config.KEY_NOTIFICATION_TYPE = "FIT";
        RecyclerView rows = rows(start(NotificationListActivity.class), R.id.activity_notifiction_list, 3);
        // newest first: Jahid (Not Seen), Shapla (Seen), Hasan (Not Seen)
        assertNotEquals(Color.WHITE, background(rows.getChildAt(0)));
        assertEquals(Color.WHITE, background(rows.getChildAt(1)));
        assertNotEquals(Color.WHITE, background(rows.getChildAt(2)));
        rows.getChildAt(0).performClick();
        assertEquals(Color.WHITE, background(rows.getChildAt(0)));
    }

    @Test
    public void openingANotificationMarksItSeenAndShowsItsResult() {
        loggedInAs("rep1");
        Config.KEY_NOTIFICATION_TYPE = "HELD-UP";
        rows(start(NotificationListActivity.class), R.id.activity_notifiction_list, 1).getChildAt(0).performClick();
        Intent open = waitForStarted(MedicalResultIndividualActivity.class);
        // The status changes through a request, so the test waits for it instead of checking right
        // away.
        waitFor(() -> "Seen".equals(server.notifications.get(10).status)); // rep1's HELD-UP, "Not Seen" in the seed
        Activity result = Robolectric.buildActivity(MedicalResultIndividualActivity.class, open).setup().get();
        waitForText(result, R.id.tvName, "C-3005 - Monir Khan");
    }

    @Test
    public void eachNotificationTypeOpensItsScreenFromTheListAndFromAPush() {
        loggedInAs("rep1");
        Map<String, Class<?>> screens = new HashMap<>();
        for (String type : new String[]{"New-Registration", "PhysicalExam", "Blood", "Urine", "Xray", "XrayFilm"}) {
            screens.put(type, NotificationMedicalActivity.class);
        }
        for (String type : new String[]{"FIT", "UNFIT", "HELD-UP"}) {
            screens.put(type, MedicalResultIndividualActivity.class);
        }
        screens.put("Pre-Registration", PreRegistrationActivity.class);
        screens.put("User", UserProfileActivity.class);
        Config.KEY_NOTIFICATION_TYPE = "All";
        NotificationListActivity list = start(NotificationListActivity.class);
        RecyclerView rows = rows(list, R.id.activity_notifiction_list, 13);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < 13; i++) {
            View row = rows.getChildAt(i);
            String title = text(row, R.id.tvTitle);
            // The type of a row is looked up on the server by the row's title, taking the first
            // notification with that title.
            String type = server.notifications.stream().filter(n -> n.title.equals(title)).findFirst().get().type;
            row.performClick();
            String screen = screens.get(type).getName();
            // The type is the assertion message, so a failure names the type that went to the
            // wrong screen.
            assertEquals(type, screen, shadowOf(list).getNextStartedActivity().getComponent().getClassName());
            assertEquals(type, screen, screenOf(push("2", type, "1")).getComponent().getClassName());
            opened.add(type);
        }
        // Together, the 13 rows must cover every type in the map.
        assertEquals(screens.keySet(), opened);
    }

    @Test
    public void stageNotificationShowsTheStageAndOpensItsDetailOrFilm() {
        loggedInAs("rep1");
        Config.KEY_NOTIFICATION_TYPE = "Blood";
        rows(start(NotificationListActivity.class), R.id.activity_notifiction_list, 1).getChildAt(0).performClick();
        Intent open = waitForStarted(NotificationMedicalActivity.class);
        NotificationMedicalActivity stage = Robolectric.buildActivity(NotificationMedicalActivity.class, open).setup().get();
        waitForText(stage, R.id.tvHead, "Blood Collection");
        assertTrue(text(stage, R.id.tvStatus).startsWith("Blood has collected at: "));
        click(stage, R.id.bDetail);
        waitForStarted(MedicalResultIndividualActivity.class);
        // The detail button leaves the result key of that Blood notification in Config.KEY_PASS.
        assertEquals("EDMC-2612-0002", Config.KEY_PASS);

        // These keys make the screen report the X-Ray film stage of another result.
        Config.KEY_PASS = "EDMC-2612-0005";
        Config.KEY_PASS_EXT_1 = "XrayFilm";
        ActivityController<NotificationMedicalActivity> screen = Robolectric.buildActivity(NotificationMedicalActivity.class).setup();
        NotificationMedicalActivity film = screen.get();
        waitForText(film, R.id.tvStatus, "X-Ray has uploaded");
        click(film, R.id.bXRay);
        waitForStarted(WebActivity.class);
        assertEquals(Config.BASE_IP + "emcp/public/x_ray_film/EDMC-2612-0005", Config.KEY_PASS);
        // turned after X-Ray, it asks for its own result again
        screen.recreate();
        // The name shows after recreation even though KEY_PASS now holds the film address.
        waitForText(screen.get(), R.id.tvName, "C-3005 - Monir Khan");
    }

    @Test
    public void aPushForTheUserPostsANotificationThatOpensItsScreen() {
        loggedInAs("rep1");
        Notification posted = push("2", "HELD-UP", "EDMC-2612-0005");
        assertEquals("HELD-UP", posted.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(Config.NOTIFICATION_COUNT);
        Intent open = screenOf(posted);
        assertEquals(MedicalResultIndividualActivity.class.getName(), open.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(MedicalResultIndividualActivity.class, open).setup().get();
        waitForText(result, R.id.tvName, "C-3005 - Monir Khan");
        // an older notification still opens its own result once a newer one came
        Notification older = push("2", "FIT", "EDMC-2612-0003");
        push("2", "HELD-UP", "EDMC-2612-0005");
        result = Robolectric.buildActivity(MedicalResultIndividualActivity.class, screenOf(older)).setup().get();
        waitForText(result, R.id.tvName, "C-3003 - Hasan Ali");
    }

    @Test
    public void aPushForAnotherUserOrWithNotificationsOffPostsNothing() {
        loggedInAs("rep1");
        // rep1's user id is "2", so a push addressed to "1" is for someone else.
        assertNull(push("1", "FIT", "EDMC-2612-0006"));
        prefs().edit().putString("UserNotificationFlag", "OFF").commit();
        assertNull(push("2", "FIT", "EDMC-2612-0003"));
        prefs().edit().putString("UserNotificationFlag", "ON").commit();
        assertNull(push(null, "FIT", "EDMC-2612-0003"));
        prefs().edit().remove("UserId").commit();
        assertNull(push("2", "FIT", "EDMC-2612-0003"));
        // The count flag stays false when no notification was posted.
        assertFalse(Config.NOTIFICATION_COUNT);
    }

    /**
     * Reads the solid colour of a row's container. The cast assumes the background is a
     * ColorDrawable.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.layoutContainer).getBackground()).getColor();
    }
}
