/*
 * Stand-in for the Kakao game sign-in SDK's KGLocalPlayer (a sign-in service, not rebuilt): the
 * signed-in player, null while nobody is signed in.
 */
package com.teltarix;

public class KGLocalPlayer {
    private final String playerId;
    private final KGIdpProfile idpProfile;

    KGLocalPlayer(String playerId, KGIdpProfile idpProfile) {
        this.playerId = playerId;
        this.idpProfile = idpProfile;
    }

    public static KGLocalPlayer getCurrentPlayer() {
        return KGSession.currentPlayer;
    }

    public String getPlayerId() {
        return playerId;
    }

    public KGIdpProfile getIdpProfile() {
        return idpProfile;
    }
}
