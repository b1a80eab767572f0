/*
 * Base for the Robolectric tests: it starts the server for each test, writes the login
 * preferences, and offers helpers that drive views and pump the main looper until asynchronous
 * answers arrive. waitFor is the core; the other waits, rows and next all build on it. The push
 * helper feeds an intent to the messaging service and reads back what the notification manager
 * holds, and screenOf turns a posted notification into the intent that it opens.
 */
package com.velvirio.edmc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import emcp.EmcpServer;

// Starts the server's replacement (stubs/server) on the port surefire points Config.BASE_IP at, fresh for each test.
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected EmcpServer server;
    /**
     * Only set once serverAnswers has taken the server's place.
     */
    private HttpServer answering;

    @Before
    public void startServer() {
        // The port comes from the edmc.stub_port system property.
        server = EmcpServer.start(Integer.getInteger("edmc.stub_port"));
        // Screens set these static flags, so each test starts with both of them false.
        Config.NOTIFICATION_USER = false;
        Config.NOTIFICATION_COUNT = false;
        // UserAreaActivity asks Environment.isExternalStorageManager(), which needs a storage volume
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void stopServer() {
        server.stop();
        // answering is null unless serverAnswers ran in this test.
        if (answering != null) {
            answering.stop(0);
        }
    }

    // In the replacement's place, answers every request with this status and body
    protected void serverAnswers(int status, String body) {
        // Stopping the server first frees its port. server.port can still be read afterwards to
        // bind the replacement.
        stopServer();
        try {
            answering = HttpServer.create(new InetSocketAddress("127.0.0.1", server.port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        answering.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, a length of -1 means no body at all, while 0 would mean a chunked
            // body, so an empty body is sent as -1.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answering.start();
    }

    // Saves what LoginActivity saves after "Login Success."
    protected void loggedInAs(String loginId) {
        // The login id must exist in the server's users; otherwise user is null and the next line
        // throws.
        EmcpServer.User user = server.users.get(loginId);
        prefs().edit().putString("LoginId", loginId).putString("Password", user.password)
                .putString("UserId", user.id).putString("UserType", user.userType)
                .putString("UserName", user.name).putString("UserNotificationFlag", "ON").commit();
        // The same values also go into Config fields, which screens read for requests.
        Config.KEY_TAG_LOG_IN_ID = loginId;
        Config.KEY_TAG_USER_PASSWORD = user.password;
        Config.KEY_USER_TYPE_VALUE = user.userType;
    }

    protected SharedPreferences prefs() {
        // The preference file is "userInfo", the one that loggedInAs writes and the tests edit.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    // Runs the main looper (and its clock) until the condition holds: AsyncTask, Volley, Retrofit and Picasso answer on it.
    protected void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor moves the paused looper's clock forward and runs whatever falls due. The
            // sleep gives the server and the network threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void waitForText(Activity activity, int id, String text) {
        waitFor(() -> text.contentEquals(((TextView) activity.findViewById(id)).getText()));
    }

    protected Intent waitForStarted(Class<? extends Activity> activityClass) {
        // The one-element array lets the lambda store the match it finds.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Every call removes one intent from the queue, so started intents of other classes
            // are dropped on the way to the match.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(activityClass.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return next[0];
    }

    protected <T extends Activity> T next(Class<T> activityClass) {
        // Builds the started screen from the very intent it was given, so its extras arrive.
        return Robolectric.buildActivity(activityClass, waitForStarted(activityClass)).setup().get();
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole window, so views outside the content view can be found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // Waits until the list holds that many rows, then lays them out
    protected RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A RecyclerView creates its row views only during layout. Without measure and layout,
        // getChildAt would return null. The 1000 by 5000 box leaves room for the rows to be laid
        // out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    // Feeds a push through the push service's stand-in; the notification it posted, or null
    protected Notification push(String userId, String type, String key) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first leaves at most the notification from this push, which is why get(0)
        // below is that one.
        manager.cancelAll();
        // The type fills both title and type, and the key fills both text and key.
        Intent data = new Intent().putExtra("user_id", userId).putExtra("title", type).putExtra("text", key)
                .putExtra("info", "EDMC").putExtra("type", type).putExtra("key", key);
        // startCommand hands the intent to the service and runs it right away.
        Robolectric.buildService(MyFirebaseMessagingService.class, data).create().startCommand(0, 1);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    // The screen a notification opens
    protected static Intent screenOf(Notification notification) {
        // When a pending intent holds a stack of intents, the last one is the screen shown on top.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }
}
