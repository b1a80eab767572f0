/*
 * Robolectric tests for the home screen, UserAreaActivity, and its post feed, run against the test
 * server that the base class provides. Tests edit the server's users and posts before acting, then
 * read them back to check what the app sent. Each test logs in through home or loggedInAs, then
 * drives the screen by calling menu handlers, drawer actions and view clicks directly. Loading is
 * asynchronous, so checks use the waitFor helpers. Screens that have been started are found by
 * taking intents off Robolectric's record of started activities.
 */
package com.velvirio.edmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import emcp.EmcpServer;

public class HomeAndFeedTest extends ServerTestBase {

    @Test
    public void homeShowsProfileDrawerBadgesAndFeedAndRefreshReloadsThem() {
        Config.mnu_user = "Yes"; // left by an earlier Super Admin session in the same process
        UserAreaActivity home = home("rep1");
        View header = home.navigationView.getHeaderView(0);
        waitForText(home, R.id.bnFit, "2");
        assertEquals("8", ((TextView) home.findViewById(R.id.bnNotification)).getText().toString());
        assertEquals(View.VISIBLE, home.badgeLayout.getVisibility());
        assertEquals("Rahim Uddin", ((TextView) header.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("rep1 [Active Representative]", ((TextView) header.findViewById(R.id.tvUserDetail)).getText().toString());
        Menu drawer = home.navigationView.getMenu();
        assertTrue(drawer.findItem(R.id.nav_pre_registration).isVisible());
        assertTrue(drawer.findItem(R.id.nav_introducer).isVisible());
        assertFalse(drawer.findItem(R.id.nav_user).isVisible());
        assertEquals(5, feed(home).getAdapter().getItemCount());
        assertEquals("Twelve candidates will come for medical tests next Sunday.", row(home, 0).tvPost.getText().toString());

        server.users.get("rep1").name = "Rahim U.";
        server.posts.get(3).status = "Approved";
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        waitFor(() -> feed(home).getAdapter().getItemCount() == 6);
        // This reads the same header view fetched before the refresh, so the refresh must update
        // the existing header in place.
        waitFor(() -> "Rahim U.".contentEquals(((TextView) header.findViewById(R.id.tvUserName)).getText()));
    }

    @Test
    public void backTwiceExitsHome() {
        loggedInAs("rep1");
        // Built with a controller rather than start so the test can destroy the activity itself.
        ActivityController<UserAreaActivity> screen = Robolectric.buildActivity(UserAreaActivity.class).setup();
        UserAreaActivity home = screen.get();
        home.onBackPressed();
        assertEquals("Press back again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // once closed, it no longer polls the badge counts
        screen.destroy();
        Config.NOTIFICATION_COUNT = true;
        // Runs every main-looper task due in the next four seconds. The flag set just before must
        // come through unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(Config.NOTIFICATION_COUNT);
    }

    @Test
    public void logoutClearsThePasswordAndNotificationsAndOpensLogin() {
        UserAreaActivity home = home("rep1");
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification());
        server.users.get("rep1").token = "t-rep1";
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog's positive button is what sends the logout; only then does the
        // login screen open.
        waitForStarted(LoginActivity.class);
        assertEquals("Logout Success.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("Password", null));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("", server.users.get("rep1").token);
    }

    @Test
    public void likeRaisesTheCountOnTheCard() {
        UserAreaActivity home = home("rep1");
        row(home, 0).ivLike.performClick();
        assertEquals("1 Like", row(home, 0).tvReactionCount.getText().toString());
        waitFor(() -> server.posts.get(2).likes.contains("rep1"));
    }

    @Test
    public void commentIsSentAndCountedAndAnEmptyOneIsRefused() {
        UserAreaActivity home = home("rep1");
        row(home, 0).ivComment.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bOK).performClick();
        assertEquals("Please enter the description first!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etInput)).setText("See you on Sunday");
        dialog.findViewById(R.id.bOK).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1 Comment", row(home, 0).tvCommentCount.getText().toString());
        waitFor(() -> server.posts.get(2).comments.size() == 1);
        assertEquals("See you on Sunday", server.posts.get(2).comments.get(0).comments);
    }

    @Test
    public void commentsOfAPostAreListedSearchedAndRefreshed() {
        UserAreaActivity home = home("rep1");
        row(home, 3).tvCommentCount.performClick();
        CommentListActivity comments = next(CommentListActivity.class);
        RecyclerView list = rows(comments, R.id.activity_comment_list, 2);
        assertEquals("Congratulations!", text(list.getChildAt(0), R.id.tvText));

        MenuItem search = comments.toolbar.getMenu().findItem(R.id.action_search);
        comments.onOptionsItemSelected(search);
        ((SearchView) search.getActionView()).setQuery("best wishes", true);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        comments.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void commentsOfAPostWithoutAnyAreNotOpened() {
        UserAreaActivity home = home("rep1");
        row(home, 0).tvCommentCount.performClick();
        assertEquals("No comment here!", ShadowToast.getTextOfLatestToast());
        assertNull(started(CommentListActivity.class.getName()));
    }

    @Test
    public void feedMarksPendingPostsAndShowsThePencilOnOwnPostsOnly() {
        UserAreaActivity home = home("rep1");
        PostListAdapter.GithubViewHolder own = row(home, 0), admins = row(home, 1);
        assertEquals(View.VISIBLE, own.ivPending.getVisibility());
        assertEquals(View.VISIBLE, own.ivEdit.getVisibility());
        assertEquals(View.INVISIBLE, admins.ivPending.getVisibility());
        assertEquals(View.INVISIBLE, admins.ivEdit.getVisibility());
    }

    @Test
    public void scrollingTheFeedKeepsTheTextOfEveryPostButTheImageOnlyOne() {
        for (int i = 1; i <= 4; i++) {
            EmcpServer.Post old = new EmcpServer.Post();
            old.id = "1" + i; old.loginId = "admin"; old.status = "Approved";
            old.createdAt = "2020-01-0" + i + " 10:00:00"; old.text = "Old news " + i;
            server.posts.add(old);
        }
        RecyclerView feed = feed(home("rep1"));
        feed.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 320, 200);
        for (int step = 0; step < 80; step++) {
            feed.scrollBy(0, 60);
            PostListAdapter.GithubViewHolder last = (PostListAdapter.GithubViewHolder) feed.getChildViewHolder(feed.getChildAt(feed.getChildCount() - 1));
            assertEquals(last.getAdapterPosition() == 1, last.tvPost.getLayoutParams().height == 0);
        }
    }

    @Test
    public void newPostFromTheFabIsSavedPending() {
        click(home("rep1"), R.id.fab);
        PostActivity post = next(PostActivity.class);
        type(post, R.id.etPost, "Office closed on Friday.");
        click(post, R.id.bSave);
        waitForStarted(UserAreaActivity.class);
        EmcpServer.Post saved = server.posts.get(6);
        assertEquals("Office closed on Friday.", saved.text);
        assertEquals("rep1", saved.loginId);
        assertEquals("Pending", saved.status);
    }

    @Test
    public void pencilEditsOwnPost() {
        row(home("rep1"), 0).ivEdit.performClick();
        PostActivity post = next(PostActivity.class);
        waitForText(post, R.id.etPost, "Twelve candidates will come for medical tests next Sunday.");
        assertEquals(View.GONE, post.findViewById(R.id.bApprove).getVisibility());
        type(post, R.id.etPost, "Ten candidates will come.");
        click(post, R.id.bSave);
        waitForStarted(UserAreaActivity.class);
        assertEquals("Ten candidates will come.", server.posts.get(2).text);
    }

    @Test
    public void superAdminHasThePencilOnOthersPostsAndApprovesAPendingOne() {
        PostListAdapter.GithubViewHolder embassys = row(home("admin"), 0);
        assertEquals("embassy1", embassys.tvLoginId.getText().toString());
        assertEquals(View.VISIBLE, embassys.ivEdit.getVisibility());
        embassys.ivEdit.performClick();
        PostActivity post = next(PostActivity.class);
        waitFor(() -> post.findViewById(R.id.bApprove).getVisibility() == View.VISIBLE);
        click(post, R.id.bApprove);
        waitForToast("Status Changed.");
        assertEquals("Approved", server.posts.get(3).status);
    }

    @Test
    public void postPhotoOpensThePostPage() {
        UserAreaActivity home = home("rep1");
        row(home, 1).ivPostPhoto.performClick();
        waitForStarted(WebActivity.class);
        assertEquals(Config.BASE_IP + "emcp/public/post/6", Config.KEY_PASS);
    }

    @Test
    public void shareOffersTheStoreLinkThroughAChooser() {
        UserAreaActivity home = home("rep1");
        drawer(home, R.id.nav_share);
        Intent chooser = started(Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.velvirio.edmc"));
    }

    @Test
    public void webOpensTheCentresSite() {
        drawer(home("rep1"), R.id.nav_web);
        waitForStarted(WebActivity.class);
        assertEquals("http://medical-center.example", Config.KEY_PASS);
    }

    @Test
    public void messageAndPromotionOpenTheUnderConstructionScreen() {
        UserAreaActivity home = home("rep1");
        drawer(home, R.id.nav_message);
        waitForStarted(UnderConstructionActivity.class);
        drawer(home, R.id.nav_promotion);
        waitForStarted(UnderConstructionActivity.class);
    }

    @Test
    public void helpAndTermsOpenTheirScreens() {
        UserAreaActivity home = home("rep1");
        drawer(home, R.id.nav_help);
        waitForStarted(HelpActivity.class);
        drawer(home, R.id.nav_term_condition);
        waitForStarted(TermConditionActivity.class);
    }

    // Logs in, opens home and waits for the feed and for the drawer items getUserAppOperation grants.
    private UserAreaActivity home(String loginId) {
        loggedInAs(loginId);
        // Resetting this flag first means the wait below can pass only after this screen's own
        // rights request turns the item on. A value left from an earlier test would otherwise end
        // the wait early.
        Config.mnu_pre_registration = "No";
        UserAreaActivity home = start(UserAreaActivity.class);
        waitFor(() -> feed(home).getAdapter() != null
                && home.navigationView.getMenu().findItem(R.id.nav_pre_registration).isVisible());
        return home;
    }

    private RecyclerView feed(UserAreaActivity home) {
        return home.findViewById(R.id.activity_post_list);
    }

    private PostListAdapter.GithubViewHolder row(UserAreaActivity home, int position) {
        // Lays the feed out on a 1000 by 10000 pixel area first, so enough rows are bound for the
        // holder lookup to find the asked position. A position that is still not laid out gives
        // null.
        RecyclerView feed = feed(home);
        feed.measure(0, 0);
        feed.layout(0, 0, 1000, 10000);
        return (PostListAdapter.GithubViewHolder) feed.findViewHolderForAdapterPosition(position);
    }

    private void drawer(UserAreaActivity home, int id) {
        // Runs the drawer item's action as a tap would, without opening the drawer.
        home.navigationView.getMenu().performIdentifierAction(id, 0);
    }

    // The next started intent with that action or activity class, skipping others; null when none.
    private Intent started(String actionOrClass) {
        // Each call removes intents from Robolectric's started list, so intents skipped here are
        // no longer there for later checks.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (actionOrClass.equals(i.getAction()) || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
