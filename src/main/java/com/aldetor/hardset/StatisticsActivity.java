/*
 * Builds the statistics screen at run time. After colouring the static views with the highscore
 * colours, it adds a two-column TableLayout of label and value rows filled from SQLController:
 * total games and total sets found, then for each of three levels a heading spanning both columns,
 * followed by the sets found in the last 100 and in the last 10 games.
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

public class StatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        ((MyScrollView) findViewById(R.id.statistics_scrollview)).setScrollBarColor(Constants.getHighscoreTextColor());
        findViewById(R.id.statistics_layout).setBackgroundColor(Constants.getBackgroundHighscoreColor());
        TextView title = findViewById(R.id.statistics_title);
        title.setTextColor(Constants.getHighscoreTextColor());
        // The paddings scale with the title's pixel size divided by 26 and truncated; a 78 px
        // title gives factor 3 and a top padding of 45 px, and anything under 26 px gives 0, which
        // removes the padding.
        int factor = (int)(title.getTextSize() / 26.);
        findViewById(R.id.statistics_line).setBackgroundColor(Constants.getHighscoreTextColor());
        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        mainLayout.setBackgroundColor(Constants.getBackgroundHighscoreColor());

        TableLayout tableLayout = new TableLayout(this);
        tableLayout.setStretchAllColumns(true);
        tableLayout.setPadding(15*factor,15*factor,0,0);
        TableRow tableRow = new TableRow(this);
        addString(tableRow,getString(R.string.statitstics_games));
        // Math.max clamps any negative count to 0, so the screen never shows a negative number.
        addString(tableRow,"" + Math.max(0,SQLController.getInstance().getNumberOfGames()));
        tableLayout.addView(tableRow);
        tableRow = new TableRow(this);
        addString(tableRow, getString(R.string.statitstics_sets));
        addString(tableRow,"" + Math.max(0,SQLController.getInstance().getTotalNumberOfSetsFound()));
        tableLayout.addView(tableRow);
        // Levels 0 to 2 index Constants.LEVELS_SHORT, so that array needs at least three entries.
        for(int level  = 0;level<3;level++) {
            TableRow tableRow2 = new TableRow(this);
            TextView text = new TextView(this);
            text.setText("Level: " + Constants.LEVELS_SHORT[level]);
            text.setTextColor(Constants.getHighscoreTextColor());
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._20sdp));
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            text.setPadding(0, 10*factor, 0, 2*factor);
            tableRow2.addView(text);
            // TableRow only assigns its own LayoutParams once the view has been added, so this
            // cast works only after addView; span 2 lets the heading stretch across both columns.
            TableRow.LayoutParams params = (TableRow.LayoutParams) text.getLayoutParams();
            params.span = 2;
            text.setLayoutParams(params);
            tableLayout.addView(tableRow2);

            tableRow = new TableRow(this);
            addString(tableRow, getString(R.string.statitstics_sets100));
            addString(tableRow, "" + Math.max(0, SQLController.getInstance().getNumberOfSetsFoundInLastGames(100,level)));
            tableLayout.addView(tableRow);
            tableRow = new TableRow(this);
            addString(tableRow, getString(R.string.statitstics_sets10));
            addString(tableRow, "" + Math.max(0, SQLController.getInstance().getNumberOfSetsFoundInLastGames(10,level)));
            // The bottom padding on each level's last row separates it from the next level's
            // heading.
            tableRow.setPadding(0,0,0,15*factor);
            tableLayout.addView(tableRow);
        }
        mainLayout.addView(tableLayout);
    }

    /**
     * Each call adds one cell, so two calls per row give the label column and the value column.
     */
    private void addString(TableRow tableRow,String str){
        TextView text = new TextView(this);
        text.setText(str);
        text.setTextColor(Constants.getHighscoreTextColor());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._14sdp));
        text.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        tableRow.addView(text);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
