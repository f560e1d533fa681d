package com.aldetor.hardset;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScreensTest extends AppTest {

    /** Each table row as its cells' texts joined by '|'. */
    static List<String> rows(Activity screen) {
        ViewGroup table = (ViewGroup) ((LinearLayout) screen.findViewById(R.id.mainLayout)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            List<String> cells = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) cells.add(((TextView) row.getChildAt(j)).getText().toString());
            rows.add(TextUtils.join("|", cells));
        }
        return rows;
    }

    @Test
    public void highscoresShowTheBestGameOfEachLevelAndDesign() {
        start();
        SQLController.getInstance().addHighscore(400, 3, 1, 0, activity);
        SQLController.getInstance().addHighscore(700, 5, 1, 0, activity);

        List<String> rows = rows(open(activity, R.id.menu_highscore, Highscore.class).get());
        String date = new SimpleDateFormat("HH:mm dd.MM.yy", Locale.ENGLISH).format(new Date());
        int at = rows.indexOf("Level: Medium") + 3;
        assertEquals("Daily best|700|5|" + date, rows.get(at));
        assertEquals("Weekly best|700|5|" + date, rows.get(at + 1));
        assertEquals("All-time best|700|5|" + date, rows.get(at + 2));
        int none = 0;
        for (String row : rows) if (row.endsWith("|-|-|-")) none++;
        assertEquals(3 * 2 * 3 - 3, none);
        assertTrue(rows.contains("Level: Easy"));
        assertTrue(rows.contains("|Score|#Sets|Date"));
    }

    @Test
    public void statisticsCountGamesAndSets() {
        start();
        SQLController.getInstance().addHighscore(400, 3, 1, 0, activity);
        SQLController.getInstance().addHighscore(700, 5, 1, 1, activity);
        SQLController.getInstance().addHighscore(100, 2, 0, 0, activity);

        List<String> rows = rows(open(activity, R.id.menu_statistics, StatisticsActivity.class).get());
        assertEquals("Games played|3", rows.get(0));
        assertEquals("Sets found|10", rows.get(1));
        assertEquals("Level: Easy|Sets in the last 100 games|2|Sets in the last 10 games|2|"
                        + "Level: Medium|Sets in the last 100 games|8|Sets in the last 10 games|8|"
                        + "Level: Hard|Sets in the last 100 games|0|Sets in the last 10 games|0",
                TextUtils.join("|", rows.subList(2, rows.size())));
    }

    @Test
    public void rulesTeachTheSetAndPlayOrBackStartANewGame() {
        start();
        Board board = myView.board;
        shadowOf(activity).clickMenuItem(R.id.menu_rules);
        ActivityController<RulesActivity> rules = Robolectric.buildActivity(RulesActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup();

        String text = ((TextView) rules.get().findViewById(R.id.textview_rules)).getText().toString();
        assertTrue(text.contains("all alike or all different"));
        assertTrue(text.contains("minutes"));
        for (int id : new int[]{R.id.rules_view_valid1, R.id.rules_view_valid2, R.id.rules_view_valid3,
                R.id.rules_view_invalid1, R.id.rules_view_invalid2, R.id.rules_view_invalid3}) {
            MyViewDemo demo = rules.get().findViewById(id);
            draw(demo);
            assertTrue(demo.boardDrawer.tileSize > 0);
            assertTrue(demo.boardDrawer.rect.bottom <= demo.getHeight());
            assertTrue(demo.boardDrawer.rect.right <= demo.getWidth());
        }

        rules.get().findViewById(R.id.rules_button_play).performClick();
        assertTrue(rules.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rules.get()).getResultCode());
        shadowOf(activity).receiveResult(rules.getIntent(), shadowOf(rules.get()).getResultCode(), new Intent());
        assertNotSame(board, myView.board);

        RulesActivity again = Robolectric.buildActivity(RulesActivity.class).setup().get();
        again.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void rulesOpenByThemselvesAtTheFirstStartOnly() {
        assertEquals(RulesActivity.class.getName(), start().getComponent().getClassName());
        leave();
        assertNull(start());
    }
}
