/*
 * Factory that returns a new MusicPlayer as the default AbstractPlayer on every call.
 */
package com.belritra.okmusi.music.player;

import com.belritra.okmusi.music.player.player.AbstractPlayer;

public class Player {

    public static AbstractPlayer getDefaultPlayer(){
        return new MusicPlayer();
    }

}
