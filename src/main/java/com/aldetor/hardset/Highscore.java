/*
 * Shows an activity that lists the stored best results in a table built in code. For each level it
 * adds a level header, and for each level design it adds a design header, a column header row and
 * three rows for the daily, weekly and all-time best, each fetched from the SQLController
 * singleton. Colours and localized labels come from Constants, whose string fields and arrays must
 * already be loaded by Constants.loadResourceStrings. A scale factor derived from the title's text
 * size sets all vertical padding.
 */
package com.aldetor.hardset;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Highscore extends AppCompatActivity {

    /**
     * Padding scale; onCreate replaces the -1 before any row is built.
     */
    private int size = -1;

    /**
     * Created in onCreate with the resources' locale; addDate formats stored timestamps with it.
     */
    private SimpleDateFormat simpleDateFormat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_highscore);

        MyScrollView scrollView = findViewById(R.id.highscore_scrollview);
        scrollView.setScrollBarColor(Constants.getHighscoreTextColor());

        simpleDateFormat = new SimpleDateFormat("HH:mm dd.MM.yy", getResources().getConfiguration().locale);

        LinearLayout highscoreLayout = findViewById(R.id.highscore_layout);
        highscoreLayout.setBackgroundColor(Constants.getBackgroundHighscoreColor());

        TextView highscoreTitle = findViewById(R.id.highscore_title);
        highscoreTitle.setTextColor(Constants.getHighscoreTextColor());

        double currentTextSize = highscoreTitle.getTextSize();

        // Integer truncation: a 52 px title gives size 2, so the table's top padding is 30 px,
        // while a title under 26 px gives 0 and removes all padding.
        size = (int) (currentTextSize / 26.0);

        View highscoreLine = findViewById(R.id.highscore_line);
        highscoreLine.setBackgroundColor(Constants.getHighscoreTextColor());

        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        mainLayout.setBackgroundColor(Constants.getBackgroundHighscoreColor());


        TableLayout tableLayout = new TableLayout(this);
        tableLayout.setStretchAllColumns(true);
        tableLayout.setPadding(0, size * 15, 0, 0);


        // Loops over LEVELS but reads LEVELS_SHORT[i], so LEVELS_SHORT needs at least as many
        // entries as LEVELS.
        for (int i = 0; i < Constants.LEVELS.length; i++) {

            TableRow row = new TableRow(this);
            TextView textView = new TextView(this);
            textView.setText("Level: " + Constants.LEVELS_SHORT[i]);
            textView.setTextColor(Constants.getHighscoreTextColor());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._20sdp));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setPadding(0, size * 10, 0, size * 2);
            row.addView(textView);

            // The row's addView has already given the text view TableRow.LayoutParams, so the cast
            // only works after adding; span 4 stretches the header across the four data columns.
            TableRow.LayoutParams params = (TableRow.LayoutParams) textView.getLayoutParams();
            params.span = 4;
            textView.setLayoutParams(params);

            tableLayout.addView(row);


            for (int j = 0; j < Constants.LEVEL_DESIGNS.length; j++) {

                row = new TableRow(this);
                textView = new TextView(this);
                textView.setText("Design: " + Constants.LEVEL_DESIGNS_SHORT[j]);
                textView.setTextColor(Constants.getTextColor());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._12sdp));
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setPadding(0, 0, 0, size * 5);
                row.addView(textView);

                params = (TableRow.LayoutParams) textView.getLayoutParams();
                params.span = 4;
                textView.setLayoutParams(params);

                tableLayout.addView(row);

                row = new TableRow(this);

                // The empty first cell keeps the headers above the score, set count and date
                // columns of the rows below.
                addString(row, "");
                addString(row, Constants.SCORE_STRING);
                addString(row, "#Sets");
                addString(row, Constants.DATE_STRING);

                tableLayout.addView(row);

                SQLController.Data data;

                // Daily
                data = SQLController.getInstance().getDailyBest(i, j);
                // Each of the three fetches may return null, which the add methods show as
                // Constants.NO_SCORE_STRING.
                row = getRowWithEntries(getResources().getString(R.string.daily_best_string_highscore), data, false);

                tableLayout.addView(row);

                //  Weekly
                data = SQLController.getInstance().getWeeklyBest(i, j);
                row = getRowWithEntries(getResources().getString(R.string.weekly_best_string_highscore), data, false);

                tableLayout.addView(row);

                //  All-time
                data = SQLController.getInstance().getAllTimeBest(i, j);
                // Only the all-time row gets extra bottom padding, which separates one design's
                // block from the next.
                row = getRowWithEntries(getResources().getString(R.string.alltime_best_string_highscore), data, true);
                tableLayout.addView(row);


            }
        }

        mainLayout.addView(tableLayout);
    }

    /**
     * Builds a four-cell row in the header row's column order: description, score, set count,
     * date.
     */
    private TableRow getRowWithEntries(String description, SQLController.Data data, boolean adjustPadding) {
        TableRow row;
        row = new TableRow(this);

        addString(row, description);
        addScore(row, data);
        addNumSets(row, data);
        addDate(row, data);
        if (adjustPadding) {
            row.setPadding(0, 0, 0, size * 25);
        }

        return row;
    }

    private void addString(TableRow row, String string) {
        TextView textView = new TextView(this);
        textView.setText(string);
        textView.setTextColor(Constants.getHighscoreTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sdp));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        row.addView(textView);
    }

    /**
     * A null record shows Constants.NO_SCORE_STRING instead of points; addNumSets and addDate
     * follow the same rule.
     */
    private void addScore(TableRow row, SQLController.Data data) {
        TextView textView = new TextView(this);
        if (data != null) {
            textView.setText(String.valueOf(data.points));

        } else {
            textView.setText(Constants.NO_SCORE_STRING);

        }
        textView.setTextColor(Constants.getHighscoreTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sdp));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        row.addView(textView);
    }


    private void addNumSets(TableRow row, SQLController.Data data) {
        TextView textView = new TextView(this);
        if (data != null) {
            textView.setText(String.valueOf(data.numSets));

        } else {
            textView.setText(Constants.NO_SCORE_STRING);

        }
        textView.setTextColor(Constants.getTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sdp));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        row.addView(textView);
    }

    private void addDate(TableRow row, SQLController.Data data) {
        TextView textView = new TextView(this);
        if (data != null) {
            // data.date is passed to Date as milliseconds since the epoch.
            Date date = new Date(data.date);
            textView.setText(simpleDateFormat.format(date));

        } else {
            textView.setText(Constants.NO_SCORE_STRING);

        }
        textView.setTextColor(Constants.getHighscoreTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sdp));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        row.addView(textView);
    }


    /**
     * Closes the activity with finish() without calling the superclass handler.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
