/*
 * Activity hosting the game: onCreate inflates the layout, keeps its root FrameLayout for the
 * engine and builds the GameEngine, and onDestroy detaches the engine from the shared timer.
 */
package com.example.eating;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class GameView extends Activity {
    GameEngine gameEngine;
    FrameLayout frameLayout;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_view);
        frameLayout = findViewById(R.id.base_game_layout);
        gameEngine = new GameEngine(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gameEngine != null) {
            gameEngine.finish();
            gameEngine = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Ends the whole process, which also stops the shared timer thread that otherwise loops
        // forever.
        System.exit(0);
    }
}
