/*
 * Shows how a game drives the SDK from its main Activity. onCreate calls JDSDK.init with a
 * listener that logs the reply. Only when the reply's message field reads success does that
 * listener start login on the UI thread, using the same logging listener. onRestart through
 * onDestroy, new intents and activity results each call their JDSDK counterpart after the
 * framework's own handling. Permission results go to HodoTrack instead.
 */
package com.eldevex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alteto.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.listener.SDKListener;

import org.json.JSONObject;

/**
 * A game's main Activity as a game writes it against the SDK: init, then login, and its lifecycle handed on.
 */
public class GameActivity extends Activity {

    /**
     * One listener is reused for the init and login replies, and it only logs them.
     */
    private final SDKListener log = new SDKListener() {
        @Override
        public void onComplete(JSONObject json) {
            Log.i("GameActivity", "SDK answered: " + json);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        JDSDK.init(this, new SDKListener() {
            @Override
            public void onComplete(JSONObject json) {
                log.onComplete(json);
                // optString returns an empty string for a missing key, so a reply without message
                // skips login rather than throwing.
                if ("success".equals(json.optString("message"))) {
                    // runOnUiThread runs the task at once when already on the UI thread and posts
                    // it otherwise, so login starts on the UI thread either way.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JDSDK.Login(log);
                        }
                    });
                }
            }
        });
    }

    /**
     * Each forward below calls the super method first, then the JDSDK method for the same stage.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        JDSDK.Restart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSDK.Start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JDSDK.Resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JDSDK.Pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        JDSDK.Stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JDSDK.Destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new Intent is handed on as is; getIntent still returns the original unless setIntent
        // is called.
        JDSDK.NewInstance(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JDSDK.ActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults are passed on; requestCode and the permission names are dropped.
        HodoTrack.onRequestPermissionsResult(this, grantResults);
    }
}
