package com.belritra.okmusi.music.player.list;

/**
 * Receives cache progress from the player; percent is passed through as given.
 */
public interface MusicCache {
    void onMusicCache(int catchT, int percent);
}
