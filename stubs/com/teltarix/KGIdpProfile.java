/*
 * Stand-in for the Kakao game sign-in SDK's KGIdpProfile (a sign-in service, not rebuilt): the
 * identity provider profile of the signed-in player.
 */
package com.teltarix;

public class KGIdpProfile {
    public enum KGIdpCode {
        Kakao
    }

    private final KGIdpCode idpCode;

    KGIdpProfile(KGIdpCode idpCode) {
        this.idpCode = idpCode;
    }

    public KGIdpCode getIdpCode() {
        return idpCode;
    }
}
