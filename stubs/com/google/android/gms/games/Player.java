/*
 * Stand-in for Play Games Services v2's Player (a sign-in service, not rebuilt).
 */
package com.google.android.gms.games;

public class Player {
    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
