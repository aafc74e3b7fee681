/*
 * Stand-in for the Kakao game sign-in SDK's KGKakaoProfile (a sign-in service, not rebuilt): the
 * Kakao profile of the signed-in player.
 */
package com.teltarix;

public class KGKakaoProfile extends KGIdpProfile {
    private final String serviceUserId;
    private final boolean allowedMessage;

    KGKakaoProfile(String serviceUserId, boolean allowedMessage) {
        super(KGIdpCode.Kakao);
        this.serviceUserId = serviceUserId;
        this.allowedMessage = allowedMessage;
    }

    public String getServiceUserId() {
        return serviceUserId;
    }

    public boolean isAllowedMessage() {
        return allowedMessage;
    }
}
