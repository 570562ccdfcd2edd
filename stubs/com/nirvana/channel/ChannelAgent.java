// Stand-in for the host game engine's channel framework (com.nirvana, the host, not part of this
// SDK): the agent the game calls. The game calls the abstract methods and forwards its activity's
// lifecycle; the agent answers through trigger*Event, which hand the event to the host's listener.
package com.nirvana.channel;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class ChannelAgent {

    /** Receives the agent's events: "initialized" ("true"/"false"), "login" (JSON), "logout", "exit" (""). */
    public interface EventListener {
        void onEvent(String name, String data);
    }

    private EventListener eventListener;

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public abstract void initialize();

    public abstract void login(String data);

    public abstract void logout(String data);

    public abstract void pay(String userInfo, String orderId, String productId, double price);

    public abstract void onExit();

    public abstract void reportCreateRole(String userInfo);

    public abstract void reportLoginRole(String userInfo);

    public abstract void reportLevelUp(String userInfo);

    public void triggerInitializedEvent(boolean success) {
        fire("initialized", String.valueOf(success));
    }

    public void triggerLoginEvent(String json) {
        fire("login", json);
    }

    public void triggerLogoutEvent() {
        fire("logout", "");
    }

    public void triggerExitEvent() {
        fire("exit", "");
    }

    private void fire(String name, String data) {
        if (eventListener != null) {
            eventListener.onEvent(name, data);
        }
    }

    // Hooks the host calls; the base agent has nothing to do for them.

    /** Extra data from the game, a JSON object with "y_type". */
    public void reserveCallback(String data) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onBackPressed() {
    }

    /** True when the agent consumed the key; the base agent consumes none. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
