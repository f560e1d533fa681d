package com.aldetor.hardset;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The start command (see README): MainActivity under Robolectric, as the launcher starts it; with
 * -Dscreen=NAME it opens that options menu item. A PNG of the screen shown last goes to target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host's part: a device has the app's data folder
        AppTest.DATA_DIR.mkdirs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity shown = main;
        Intent rules = shadowOf(main).getNextStartedActivity();
        if (rules != null) { // the very first start shows the rules; the player taps Play
            RulesActivity rulesActivity = Robolectric.buildActivity(RulesActivity.class, rules).setup().get();
            rulesActivity.findViewById(R.id.rules_button_play).performClick();
            shadowOf(main).receiveResult(rules, shadowOf(rulesActivity).getResultCode(), new Intent());
        }
        Board board = ((MyView) main.findViewById(R.id.my_view)).board;
        SimpleDateFormat minutes = new SimpleDateFormat("mm:ss");
        minutes.setTimeZone(TimeZone.getTimeZone("UTC"));
        System.out.println("score " + board.getScore() + ", sets found " + board.getNumberOfSetsFound()
                + ", sets available " + board.getNumberOfSets() + ", time left " + minutes.format(new Date(board.getTimeLeft())));

        String screen = System.getProperty("screen", "");
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (screen.equalsIgnoreCase(menu.getItem(i).getTitle().toString())) {
                shadowOf(main).clickMenuItem(menu.getItem(i).getItemId());
                Intent intent = shadowOf(main).getNextStartedActivity();
                if (intent != null) {
                    shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup().get();
                }
            }
        }
        AppTest.idle();
        Bitmap bitmap = AppTest.draw(shown.getWindow().getDecorView());
        File png = new File("target/" + shown.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + shown.getClass().getSimpleName() + " saved to " + png);
    }
}
