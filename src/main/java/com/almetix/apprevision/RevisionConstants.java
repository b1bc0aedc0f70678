/*
 * Shared constants: preference key names for pen and text style, numbered type values, and
 * single-bit flags. FullScreenSignDialog implements this interface so these names resolve without
 * qualification. FlagUtil keeps one static bit set that any caller can add flags to and test.
 */
package com.almetix.apprevision;

public interface RevisionConstants {
	
	static public String ENCRYPTED_DATA = "SxD/phFsuhBWZSmMVtSjKZmm/c/3zSMrkV2Bbj5tznSkEVZmTwJv0wwMmH/+p6wLiUHbjadYueX9v51H9GgnjUhmNW1xPkB++KQqSv/VKLDsR8V6RvNmv0xyTLOrQoGzAT81iKFYb1SZ/Zera1cjGwQSq79AcI/N/6DgBIfpnlwiEiP2am/4w4+38lfUELaNFry8HbpbpTqV4sqXN1WpeJ7CHHwcDBnMVj8djMthFaapMFm/i6swvGEQ2JoygFU3W8onCO1AgMAD2SkxfJXM/mX1uF23u5oNhx5kpmkBkb3x6aD2yiupr6ji7hzsE6/Qng3l3AbK2vtwyJLdcl2md6r5JJO51PJS2vAlVxcmvGGVWEbHWAH22+t7LdPt+jENOIq5GN/n4KME0L/SFgUD1b8zb/8DFI+sDLA8bVOqHBiSgCNRP4FpYjl8hG/IVrYXOzDNrpoUGsPwMMlLKBA40uW8fXpxdRHfEuWC1PB9ruQ=";
	int TYPE_1 = 0x01;
	int TYPE_2 = 0x02;
	int TYPE_3 = 0x03;
	int TYPE_4 = 0x04;
	int TYPE_5 = 0x05;
	int TYPE_6 = 0x06;

	// 	pen style
	static final String COLOR_KEY = "color_name";
	static final String SIZE_KEY = "size_name";
	static final String TYPE_KEY = "type_name";

	static final String WORD_COLOR_KEY = "word_color";
	static final String WORD_SIZE_KEY = "word_size";

	/**
	 * Each flag is one bit (1 to 32), so several can be ORed into one int and tested together with
	 * FlagUtil.hasFlag.
	 */
	static final int FLAG_1 = 0x01;
	static final int FLAG_2 = 0x02;
	static final int FLAG_4 = 0x04;
	static final int FLAG_8 = 0x08;
	static final int FLAG_16 = 0x10;
	static final int FLAG_32 = 0x20;

	class FlagUtil {

		/**
		 * One static value shared by every caller in the process; this class only sets bits and
		 * never clears them.
		 */
		static int flags = 0;

		public static void addFlags(int... flags1) {
			for (int i = 0; i < flags1.length; i++) {
				flags |= flags1[i];
			}
		}

		/**
		 * True only when every bit of flag is set: with flags 0x05, hasFlag(0x04) is true and
		 * hasFlag(0x06) is false, and hasFlag(0) is always true.
		 */
		public static boolean hasFlag(int flag) {
			return ((flags & flag) == flag) ? true : false;
		}
	}
}
