package com.aldetor.hardset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/**
 * Starts the app as the launcher does, on an empty database, and touches its board as a player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final File DATA_DIR = new File("/data/data/com.aldetor.hardset");

    ActivityController<MainActivity> controller;
    MainActivity activity;
    MyView myView;

    @Before
    public void emptyDatabase() {
        // The host's part: a device has the app's data folder, this host has not
        DATA_DIR.mkdirs();
        new File(DATA_DIR, "my-database.db").delete();
    }

    @After
    public void stop() throws InterruptedException {
        if (controller != null) {
            leave();
        }
        settle(); // submissions that the game started finish
        SQLController.getInstance().close();
    }

    /**
     * MainActivity as the launcher starts it; at the first start its rules are answered by Play.
     * Gives the rules that it opened by itself, or null.
     */
    Intent start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Intent rules = shadowOf(activity).getNextStartedActivity();
        if (rules != null) {
            shadowOf(activity).receiveResult(rules, Activity.RESULT_OK, new Intent());
        }
        myView = activity.findViewById(R.id.my_view);
        return rules;
    }

    /** Leaves the game screen; the clock thread of its view stops with it. */
    void leave() {
        controller.pause().stop().destroy();
        myView.gameOver = true;
        controller = null;
    }

    /** The screen that an item of the game's options menu opens. */
    static <T extends Activity> ActivityController<T> open(MainActivity activity, int item, Class<T> screen) {
        shadowOf(activity).clickMenuItem(item);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what background threads (timer, leaderboard) hand to the main thread meanwhile. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            idle();
            Thread.sleep(50);
        }
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A player's touch on the card at x, y of the board as the screen shows it. */
    void tap(int x, int y) {
        draw(myView);
        BoardDrawer drawer = myView.boardDrawer;
        touch(drawer.rect.left + (x + 0.5f) * drawer.tileSize, drawer.rect.top + (y + 0.5f) * drawer.tileSize);
    }

    /** A player's touch at x, y of the game view. */
    void touch(float x, float y) {
        int[] location = new int[2];
        myView.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, location[0] + x, location[1] + y, 0);
        myView.dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(List<MyPoint> points) {
        for (MyPoint point : points) {
            tap(point.x, point.y);
        }
    }
}
