package com.ck.sdk.utils;

public class GameState {

    /**
     * The last action the game reported; 1 once CKSDK.init has run.
     */
    public static int gameLastAction = 0;

    /**
     * Version of the account module, set by CKAccountCenter.init.
     */
    public static String sdkVersionAccount = "";
}
