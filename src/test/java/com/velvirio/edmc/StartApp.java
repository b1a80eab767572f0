package com.velvirio.edmc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import emcp.EmcpServer;

// The app's start in its host, Robolectric: mvn test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        EmcpServer server = EmcpServer.start(Integer.getInteger("edmc.stub_port"));
        System.out.println("Screen: " + Robolectric.setupActivity(SplashScreenActivity.class).getLocalClassName());
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("Screen: " + Robolectric.buildActivity(LoginActivity.class, next).setup().get().getLocalClassName());
        server.stop();
    }
}
