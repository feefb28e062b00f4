/*
 * Lists the sign-in and store channels. Each has the numeric userType the server uses, a display
 * tag, and the module class that decides whether the channel is in this build. ThirdController
 * builds the module named by getCheckClass. fromValue and getLoginType turn a server userType back
 * into a channel or a printable name.
 */
package com.ralsatec.global.third;

/**
 * Login and pay channels. Each holds the server's userType code, a tag for display and analytics,
 * and a check class: "1" means always supported, otherwise it is supported only when that module
 * class can be loaded (the same rule as PayType).
 */
public enum ThirdChannel {
    TOURIST(0, "Tourist", "1"),
    FB(1, "Facebook", "com.ralsatec.global.third.facebook.ThirdFacebook"),
    GOOGLE(2, "Google", "com.ralsatec.global.third.google.ThirdGoogle"),
    TWITTER(3, "Twitter", "com.ralsatec.global.third.twitter.ThirdTwitter"),
    LINE(4, "LINE", "com.ralsatec.global.third.line.ThirdLine"),
    PLAY_GAME(5, "Play Games", "com.ralsatec.global.third.playgame.ThirdPlayGame"),
    // 6 is the SUID account row of the bind list
    HMS_LOGIN(7, "HMS", "com.ralsatec.global.third.hms.ThirdHMSLogin"),
    OPPO_LOGIN(8, "OPPO", "com.ralsatec.global.third.oppo.ThirdOPPOLogin"),
    GAMEWITH(9, "GameWith", "com.ralsatec.global.third.gamewith.ThirdGameWith"),
    EMAIL_LOGIN(10, "Email", "1"),

    HMS(11, "HMS Pay", "com.ralsatec.global.third.hms.ThirdHMS"),
    VIVO(12, "VIVO Pay", "com.ralsatec.global.third.vivo.ThirdVivo"),
    ONE_STORE(13, "OneStore Pay", "com.ralsatec.global.third.onestore.ThirdOneStore"),
    OPPO(14, "OPPO Pay", "com.ralsatec.global.third.oppo.ThirdOPPO"),
    BAZAAR(15, "Cafe Bazaar", "com.ralsatec.global.third.bazaar.ThirdBazaar"),
    MTS_PAY(33, "MTS PAY", "com.ralsatec.global.third.mts.ThirdMts"),
    TAPTAP_PAY(34, "TAPTAP PAY", "com.ralsatec.global.third.taptap.ThirdTapTap"),
    RUSTORE_PAY(35, "RUSTORE PAY", "com.ralsatec.global.third.rustore.ThirdRuStore"),
    SAMSUNG_PAY(36, "SAMSUNG PAY", "com.ralsatec.global.third.samsung.ThirdSamsung");

    /**
     * The server's userType code. fromValue returns the first constant whose code matches, so
     * codes must stay distinct.
     */
    private final int value;
    private final String tag;
    /**
     * Either the marker "1" for channels built into the SDK, or the fully qualified module class
     * whose presence enables the channel.
     */
    private final String checkClass;

    ThirdChannel(int value, String tag, String checkClass) {
        this.value = value;
        this.tag = tag;
        this.checkClass = checkClass;
    }

    public int getValueInt() {
        return value;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Package-private so ThirdController builds the module from the same name that isSupport
     * probes.
     */
    String getCheckClass() {
        return checkClass;
    }

    public boolean isSupport() {
        if (checkClass.equals("1")) {
            return true;
        }
        try {
            // Only the lookup matters: the class is loaded and initialized but no instance is
            // made. A ClassNotFoundException means the module is not packaged.
            Class.forName(checkClass);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Linear scan over all constants. Returns null for a code no channel uses, e.g. 6 or 16.
     */
    public static ThirdChannel fromValue(int userType) {
        for (ThirdChannel channel : values()) {
            if (channel.value == userType) {
                return channel;
            }
        }
        return null;
    }

    /**
     * The tag of the channel with this userType, or the number itself when no channel has it.
     */
    public static String getLoginType(int userType) {
        // Example: 2 gives "Google", while 6 has no constant and gives "6".
        ThirdChannel channel = fromValue(userType);
        return channel != null ? channel.tag : String.valueOf(userType);
    }
}
