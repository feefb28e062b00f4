/*
 * Enumerates payment types. Each carries a numeric id matched by fromType, a display name, an
 * optional parent type and a class name used to detect whether that channel's integration is
 * present. Sub-types name a parent so channel lists can group them. __MAX__ is an invalid sentinel
 * returned when a lookup finds nothing.
 */
package com.ralsatec.global.third.pay;

public enum PayType {
	GOOGLE_PLAY(2, "Google Pay", "com.ralsatec.global.third.google.ThirdGoogle"),
	/**
	 * A checkClass of "1" marks a type as always supported, with no class lookup.
	 */
	MY_CARD(-2, "MyCard", "1"),
	HMS(11, "HMS Pay", "com.ralsatec.global.third.hms.ThirdHMS"),
	VIVO(12, "VIVO Pay", "com.ralsatec.global.third.vivo.ThirdVivo"),
	ONE_STORE(13, "OneStore Pay", "com.ralsatec.global.third.onestore.ThirdOneStore"),
	OPPO(14, "OPPO Pay", "com.ralsatec.global.third.oppo.ThirdOPPO"),
	BAZAAR(15, "Cafe Bazaar", "com.ralsatec.global.third.bazaar.ThirdBazaar"),
	MORE(18, "More Payment", "1"),
	MTS_PAY(33, "MTS PAY", "com.ralsatec.global.third.mts.ThirdMts"),
	TAPTAP_PAY(34, "TAPTAP PAY", "com.ralsatec.global.third.taptap.ThirdTapTap"),
	RUSTORE_PAY(35, "RUSTORE PAY", "com.ralsatec.global.third.rustore.ThirdRuStore"),
	SAMSUNG_PAY(36, "SAMSUNG PAY", "com.ralsatec.global.third.samsung.ThirdSamsung"),

	/**
	 * Child of MORE with id -99. fromType also returns it as the fallback when asked to.
	 */
	WEB_PAY(MORE, -99,"WEB PAY", "1"),

		/**
		 * These options share MY_CARD as parent, so PayChannelTree groups them under one entry.
		 */
		MYCARDBILLING_ZH839(MY_CARD, 3, "中華支付行動電話帳單", "1"),
		MYCARDBILLING_SNDH(MY_CARD, 4, "中華支付市內電話帳單", "1"),
		MYCARDBILLING_TGD( MY_CARD, 5, "台灣大哥大電信", "1"),
		MYCARDBILLING_YT( MY_CARD, 6, "亞太電信", "1"),
		MYCARDBILLING_WB( MY_CARD, 7, "台灣之星", "1"),
		MYCARDBILLING_YC( MY_CARD, 8, "遠傳電信", "1"),
		MYCARDPOINT( MY_CARD, 9, "MyCard會員扣點", "1"),
		MYCARDINGAME( MY_CARD, 10, "MyCard點卡儲值", "1"),
	
	/**
	 * Created with valid set to false, so fromType never matches it by id. It is returned only as
	 * the not-found result, and its name is null.
	 */
	__MAX__(false, -1, null, "1");

	public static final String DEF_NAME = "unknown";

	private final PayType parent;
	private boolean valid;
	private final int type;
	private final String defName;
	private final String checkClass;

	private PayType(PayType parent, int type, String defName, String checkClass) {
		this(parent, true, type, defName, checkClass);
	}

	private PayType(PayType parent, boolean valid, int type, String defName, String checkClass) {
		this.parent = parent;
		this.valid = valid;
		this.type = type;
		this.defName = defName;
		this.checkClass = checkClass;
	}

	private PayType(boolean valid, int type, String defName, String checkClass) {
		this(null, valid, type, defName, checkClass);
	}

	private PayType(int type, String checkClass) {
		this(type, DEF_NAME, checkClass);
	}

	private PayType(int type, String defName, String checkClass) {
		this(true, type, defName, checkClass);
	}
	
	/**
	 * Searches in declaration order and returns the first valid type with the given id. Example:
	 * fromType(13, false) gives ONE_STORE, fromType(100, true) gives WEB_PAY and fromType(100,
	 * false) gives __MAX__.
	 */
	public static final PayType fromType(int type, boolean webPayWhenNotFound) {
		for (PayType payType : values()) {
			if (payType.isValid() && payType.getType() == type) {
				return payType;
			}
		}

		return webPayWhenNotFound ? WEB_PAY : __MAX__;
	}

	public String getDefName() {
		return defName;
	}

	public PayType getParent() {
		return parent;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns true for the "1" marker. Otherwise it reports whether the named class can be loaded,
	 * so a type whose integration class is absent is filtered out of channel lists.
	 */
	public boolean isSupport() {
		if (checkClass.equals("1")) {
			return true;
		} else {
			try {
				Class.forName(checkClass);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	public boolean isValid() {
		return valid;
	}
}
