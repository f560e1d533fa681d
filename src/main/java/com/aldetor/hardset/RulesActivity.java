/*
 * Shows the game rules: it colours the layout from Constants, fills three text blocks from HTML
 * string resources, and gives six MyViewDemo views each a Board built from a BasicBoard demo
 * layout, three under the valid-sets text and three under the invalid-sets text. Both the play
 * button and the back key go through play, which hands RESULT_OK and an empty Intent back to the
 * caller before closing.
 */
package com.aldetor.hardset;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RulesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        ((MyScrollView)findViewById(R.id.rules_scrollview)).setScrollBarColor(Color.BLACK);
        findViewById(R.id.rules_layout).setBackgroundColor(Constants.getBackgroundColor());
        ((TextView)findViewById(R.id.rules_title)).setTextColor(Constants.getTextColor());
        findViewById(R.id.rules_line).setBackgroundColor(Constants.getTextColor());
        TextView textview = findViewById(R.id.textview_rules);
        textview.setTextColor(Constants.getTextColor());
        // Html.fromHtml parses the markup in the string resource, so tags inside
        // rules_description_1 render as formatting instead of showing as literal text.
        textview.setText(Html.fromHtml(getString(R.string.rules_description_1)));
        findViewById(R.id.rules_button_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        // The same TextView variable is reused for each text block; each one gets its colour
        // before its text.
        textview = findViewById(R.id.textview_rules_demo);
        textview.setTextColor(Constants.getTextColor());
        textview.setText(Html.fromHtml(getString(R.string.rules_description_2)));
        ((MyViewDemo)findViewById(R.id.rules_view_valid1)).initGame(new Board(BasicBoard.getDemoBoardValidSets1()));
        ((MyViewDemo)findViewById(R.id.rules_view_valid2)).initGame(new Board(BasicBoard.getDemoBoardValidSets2()));
        ((MyViewDemo)findViewById(R.id.rules_view_valid3)).initGame(new Board(BasicBoard.getDemoBoardValidSets3()));

        textview = findViewById(R.id.textview_rules_demo_invalid);
        textview.setTextColor(Constants.getTextColor());
        textview.setText(Html.fromHtml(getString(R.string.rules_description_3)));
        ((MyViewDemo)findViewById(R.id.rules_view_invalid1)).initGame(new Board(BasicBoard.getDemoBoardInvalidSets1()));
        ((MyViewDemo)findViewById(R.id.rules_view_invalid2)).initGame(new Board(BasicBoard.getDemoBoardInvalidSets2()));
        ((MyViewDemo)findViewById(R.id.rules_view_invalid3)).initGame(new Board(BasicBoard.getDemoBoardInvalidSets3()));
    }

    /**
     * Back is routed through play so leaving with the system key still reports RESULT_OK instead
     * of the cancelled result a plain finish would give.
     */
    @Override
    public void onBackPressed() {
        play();
    }

    public void play(){
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
