package com.aldetor.hardset;

import static org.robolectric.Shadows.shadowOf;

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
        SQLController.PACKAGE_NAME = "com.aldetor.hardset";
        Constants.LEVELS = new String[3];
        Constants.LEVEL_DESIGNS = new String[2];
        SQLController.getInstance().close();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SQLController.getInstance().close();
    }

    /** MainActivity after a first start, with its rules screen answered. */
    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        myView = activity.findViewById(R.id.my_view);
        idle();
        draw(myView);
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A player's touch on the card at x, y of the board as last drawn. */
    void tap(int x, int y) {
        int[] location = new int[2];
        myView.getLocationOnScreen(location);
        BoardDrawer drawer = myView.boardDrawer;
        float screenX = location[0] + drawer.rect.left + (x + 0.5f) * drawer.tileSize;
        float screenY = location[1] + drawer.rect.top + (y + 0.5f) * drawer.tileSize;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screenX, screenY, 0);
        myView.dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(List<MyPoint> points) {
        for (MyPoint point : points) {
            tap(point.x, point.y);
        }
    }
}
