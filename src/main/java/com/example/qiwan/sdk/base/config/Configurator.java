/*
 * Holds one process-wide instance whose setters return it for chaining. Start-up code sets the key
 * and host, calls configure, and stores each fetched reply. Fields are volatile, so a value set on
 * one thread is seen on others. Only the first-launch flag goes to SharedPreferences; the rest
 * lasts as long as the process.
 */
package com.example.qiwan.sdk.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.qiwan.sdk.base.bean.ApiEntity;
import com.example.qiwan.sdk.base.global.SevenWAppGlobals;
import com.example.qiwan.sdk.base.uitl.GameConfigBean;
import com.example.qiwan.sdk.base.uitl.MenuButtonReadSatuWrapper;

/**
 * Process-wide SDK settings (game key, API host) and the configs fetched at start. Java so that
 * Kotlin reads each getter both as a call and as a property.
 */
public class Configurator {

    private static final String PREFS = "seven_play_sdk";
    private static final String KEY_FIRST_LAUNCHED = "first_launched";

    /**
     * Empty until set, so urlWrapper before withApiHost returns the bare path, e.g. "/login".
     */
    private volatile String gameKey = "";
    private volatile String apiHost = "";
    /**
     * Nothing sets it back to false once configure has run.
     */
    private volatile boolean ready;
    private volatile ApiEntity gameApiUrl;
    private volatile GameConfigBean gameBackground;
    private volatile MenuButtonReadSatuWrapper gameReadSatu;
    /** Set once a token refresh has finished. */
    private volatile boolean reFreshTokenOver;

    private Configurator() {
    }

    /**
     * The nested holder creates the instance on the first getInstance call. Class initialization
     * makes that happen once across threads.
     */
    private static final class Holder {
        private static final Configurator INSTANCE = new Configurator();
    }

    public static Configurator getInstance() {
        return Holder.INSTANCE;
    }

    public Configurator withGameKey(String gameKey) {
        this.gameKey = gameKey;
        return this;
    }

    public String getGameKey() {
        return gameKey;
    }

    /** Scheme and authority of the backend, e.g. "http://localhost:18765". */
    public Configurator withApiHost(String apiHost) {
        this.apiHost = apiHost;
        return this;
    }

    public String getApiHost() {
        return apiHost;
    }

    /** Marks the settings complete; {@link #isReady()} is true from then on. */
    public void configure() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /** The API host followed by path, e.g. "/login". */
    public String urlWrapper(String path) {
        return apiHost + path;
    }

    /** The /api reply (agreement text, contact channels). */
    public Configurator withGameApiUrl(ApiEntity api) {
        this.gameApiUrl = api;
        return this;
    }

    public ApiEntity getGameApiUrl() {
        return gameApiUrl;
    }

    /** The /config reply (backgrounds, buttons, flags). */
    public Configurator withGameBackground(GameConfigBean config) {
        this.gameBackground = config;
        return this;
    }

    public GameConfigBean getGameBackground() {
        return gameBackground;
    }

    /** The /menuRed reply (unread counts per page). */
    public Configurator withGameMsgRead(MenuButtonReadSatuWrapper read) {
        this.gameReadSatu = read;
        return this;
    }

    public MenuButtonReadSatuWrapper getGameReadSatu() {
        return gameReadSatu;
    }

    public Configurator withReFreshTokenOver(boolean over) {
        this.reFreshTokenOver = over;
        return this;
    }

    /** True until the user has agreed to the first-launch terms; kept across restarts. */
    public boolean isFirstLaunched() {
        // Returns true when the key was never written.
        return prefs().getBoolean(KEY_FIRST_LAUNCHED, true);
    }

    public void firstLaunched(boolean firstLaunched) {
        // apply writes to disk in the background; a read right after in this process already sees
        // the new value.
        prefs().edit().putBoolean(KEY_FIRST_LAUNCHED, firstLaunched).apply();
    }

    private SharedPreferences prefs() {
        return SevenWAppGlobals.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
