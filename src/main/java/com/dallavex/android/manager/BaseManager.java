/*
 * Lifecycle contract for app managers: set up in onInit, released in onExit.
 */
package com.dallavex.android.manager;

public interface BaseManager {

    void onInit();
    void onExit();

}
