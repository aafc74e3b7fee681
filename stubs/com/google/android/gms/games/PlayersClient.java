/*
 * Stand-in for Play Games Services v2's PlayersClient (a sign-in service, not rebuilt): the
 * current player, known only while signed in.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        if (!Boolean.TRUE.equals(PlayGamesSdk.authenticated)) {
            return Tasks.forException(new IllegalStateException("The player is not signed in"));
        }
        return Tasks.forResult(new Player(System.getProperty("gpgs.playerId", "g1001")));
    }
}
