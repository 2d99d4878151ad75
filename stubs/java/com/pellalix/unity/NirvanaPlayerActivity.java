/*
 * Stand-in for the game's Unity player activity (com.pellalix.unity.NirvanaPlayerActivity): a plain
 * Activity that shows "Game".
 */
package com.pellalix.unity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NirvanaPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game");
        setContentView(text);
    }
}
