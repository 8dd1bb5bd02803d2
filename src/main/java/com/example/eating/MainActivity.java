/*
 * Decides at launch, from a remote text file, whether to open the browser activity or the game,
 * then closes itself. The file is expected to hold a flag and a URL separated by a comma.
 */
package com.example.eating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
    /** The config address; a run points it at this machine. */
    public static String configUrl = "https://cdn.example/app/1.0.0/config.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The callback runs on the download thread, not the main thread. Examples: "1,u" opens the
        // browser with u, while "0,u", "1" or the empty string sent on any download failure opens
        // the game.
        Utils.getNetWorkInfo(configUrl,(info)->{
            String[] temp = info.split(",");
            if(temp.length>1 && temp[0].equals("1")){
                openWebView(temp[1]);
            }else{
                openGameView();
            }
        });

    }

    public void openWebView(String url){
        Intent intent = new Intent(this, CommunityBrowser.class);
        intent.putExtra(Keys.webViewUrl,url);
        startActivity(intent);
        // Passing 0,0 turns off the opening animation; the finish override below does the same for
        // leaving.
        overridePendingTransition(0,0);
        finish();
    }

    public void openGameView(){
        Intent intent = new Intent(this, GameView.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }
}
