/*
 * Holds integer codes starting at 20000 that identify Kakao-related operations such as init,
 * login, friends, logout and unregister.
 */
package com.lx.restoria.kakao;

public class LxKakao {
    public static final int MESSAGE = 20000;
    public static final int INIT = 20001;
    public static final int LOGIN = 20002;
    public static final int FRIENDS = 20003;
    public static final int LOGOUT = 20004;
    public static final int UNREGISTER = 20005;
    public static final int KAKAO_STORY = 20007;
    public static final int LOGOUT_ONLY = 20008;
}
