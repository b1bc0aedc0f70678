/*
 * Holds one pen or touch sample (device type, pressure, route flag and coordinates) and converts
 * between device coordinates and window coordinates. The byte constructors decode a five-byte
 * record: bytes 2–3 give X, the low bits of the header byte with byte 1 give Y, and byte 4 gives
 * pressure. Device extents come from getStandardWidth/getStandardHeight by device type and
 * orientation, falling back to the per-instance fallback size when the table returns 0.
 * toWindowX/toWindowY and setFromWindow scale through those extents. A static linked list guarded
 * by POOL_LOCK reuses up to 50 instances through obtain and recycle, and the static a4Enabled flag
 * changes T9W_TY extents for every instance.
 */
package cn.renrador.model;

import android.util.Log;

import cn.renrador.model.symbol.DeviceType;

/**
 * Instances are mutable and go back into the shared pool on recycle(), so a caller must drop its
 * reference after recycling; a later obtain() may hand the same object out with new values.
 */
public class PenPacket {

	/**
	 * Each long/short pair feeds getStandardWidth/getStandardHeight: a horizontal sample takes the
	 * long value as width and the short one as height, and a vertical sample takes the reverse.
	 */
	public static final int w7LongWidth = 21349;
	public static final int w7ShortWidth = 13932;

	public static final int testLongWidth = 19600;
	public static final int testShortWidth = 12550;

	public static final byte FLAG_NONE = 0;// 未按下状态
	/**
	 * The byte constructors choose this when the pressure byte is 0. isRoute() and isInactive()
	 * both return false for it, since they only match FLAG_PRESSURE and FLAG_NONE.
	 */
	public static final byte FLAG_NO_PRESSURE = 16;
	public static final byte FLAG_PRESSURE = 17;
	private static PenPacket sPool; // 回收池头
	private static final int POOL_MAX = 50; // 回收池最大数量
	private static final int FLAG_POOLED = 1; // 已在回收池标记
	/**
	 * normalizePressure divides by this. Decoded pressure is byte×4, so it tops out at 255×4 =
	 * 1020, which normalizes to about 0.997.
	 */
	private static final short PRESSURE_MAX = 1024 - 1; // 压力值最大
	public static final int p1LongWidth = 17407;
	public static final int p1ShortWidth = 10751;

	public static final int t7eLong = 14335;

	public static final int t7eShort = 8191;

	public static final int t7eLongAlt = 14335;
	public static final int t7eShortAlt = 8191;

	public static final int k7HighLong = 20200;
	public static final int k7LowShort = 14328;

	public static final int t7aLong = 14132;
	public static final int t7aShort = 8191;

	public static final int t7pLong = 22015;
	public static final int t7pShort = 15359;

	public static final int eliteXinyuanLong = 14300;
	public static final int eliteXinyuanShort = 7950;

	public static final int j0a5Long = 14435;
	public static final int s7Short = 8191;

	public static final int x8Long = 22100;
	public static final int x8Short = 14650;

	public static final int t9Long = 22600;
	public static final int t9Short = 16650;
	public static final int t9LongAlt = 22600;
	public static final int t9ShortAlt = 16650;

	public static final int t9tyLong = 29700;
	public static final int x9TalLong = 21000;
	public static final int w9xfLong = 29860;
	public static final int w9xfShort = 19260;

	/**
	 * Guards sPool, poolSize and the nextInPool links, so pushes and pops never interleave on the
	 * list head.
	 */
	private static final Object POOL_LOCK = new Object();
	// ------盒子池--------
	private static int poolSize = 0; // 回收池累计大小
	/**
	 * Static, so setA4Mode on any instance switches the T9W_TY extents for all instances at once.
	 */
	private static boolean a4Enabled = false;
	private PenPacket nextInPool; // 池中下一对象指针
	/**
	 * Holds FLAG_POOLED from pushToPool until obtain resets it to 0; isRecycled reads this bit.
	 */
	private int poolState; // 当前池状态
	/**
	 * TOUCH makes getWindowX/getWindowY return the stored coordinates unchanged.
	 */
	private DeviceType deviceType = DeviceType.TOUCH;
	private short pressure = PRESSURE_MAX; // 具体压力值
	private byte routeFlag = PenPacket.FLAG_NONE; // 上笔状态标记 16:没压力 17:有压力

	private float coordX;// 输入坐标 根据上下左右收到函数做了调整
	private float coordY;
	private float windowWidth; // 安卓处理坐标宽
	private float windowHeight; // 安卓处理坐标高
	/**
	 * Used by getWidth/getHeight only when the device table returns 0 for the current type.
	 */
	private float fallbackWidth; // 兜底宽
	private float fallbackHeight; // 兜底高
	/**
	 * Added to the device coordinate in toWindowX/toWindowY before scaling to the window.
	 */
	private float offsetX;
	private float offsetY;
	/**
	 * Chooses long or short extents and decides which device axis maps to window X.
	 */
	private boolean horizontal; // 当前方向的标记

	public PenPacket() {
	}

	/**
	 * Stores the values as given; pressure is narrowed to short, so ints outside the short range
	 * wrap.
	 */
	public PenPacket(int deviceType, float coordX, float coordY, int pressure, byte routeFlag) {
		this.deviceType = DeviceType.toDeviceType(deviceType);
		this.coordX = coordX;
		this.coordY = coordY;
		this.pressure = (short) pressure;
		this.routeFlag = routeFlag;
	}

	/**
	 * Converts a window point into device coordinates through set(), so deviceType and horizontal
	 * are in place before the extents are looked up.
	 */
	public PenPacket(DeviceType deviceType, boolean horizontal, float windowX, float windowY, float windowWidth,
			float windowHeight) {
		this.set(deviceType, horizontal, windowX, windowY, windowWidth, windowHeight);
	}

	public PenPacket(DeviceType deviceType, byte[] bytePoint, int offset) {
		boolean isEli2;
		isEli2 = deviceType.isElitePlus();
		this.deviceType = deviceType;
		// At least five bytes must remain from offset, or a RuntimeException is thrown.
		if (offset > bytePoint.length - 5) {
			throw new RuntimeException(offset + "+5 > " + bytePoint.length);
		}
		// 包头高位须为 0xf0、0xe0 或 0xc0
		else if ((bytePoint[offset] & 240) != 240 && (bytePoint[offset] >> 5 & 7) != 7
				&& (bytePoint[offset] >> 6 & 3) != 3) {
			// The three header tests overlap; any byte whose top two bits are set passes, because
			// the four-bit and three-bit cases also satisfy the two-bit one.
			throw new RuntimeException(bytePoint[offset] + " not valid data");
		} else if ((bytePoint[offset] == (byte) 0xf0 || bytePoint[offset] == (byte) 0xe0) && bytePoint[offset + 1] == 0
				&& bytePoint[offset + 2] == 0 && bytePoint[offset + 3] == 0 && bytePoint[offset + 4] == 0) {
			// Pen-up record: only the flag is set, so a new instance keeps coordinates 0 and
			// pressure at PRESSURE_MAX.
			this.routeFlag = FLAG_NONE;

		} else {
			// Example: a pressure byte of 0x80 gives 128×4 = 512.
			this.pressure = (short) ((bytePoint[offset + 4] & 0xFF) * 4);
			this.routeFlag = this.pressure > 0 ? FLAG_PRESSURE : FLAG_NO_PRESSURE;
			// X is big-endian bytes 2–3, cast to short and then doubled. Example: 0x12,0x34 gives
			// 0x1234 = 4660, so X is 9320. A byte 2 of 0x80 or more gives a negative X after the
			// cast.
			this.coordX = (short) (((bytePoint[offset + 2] & 0xFF) << 8) | (bytePoint[offset + 3] & 0xFF)) * 2;

			// The mask on the header byte sets how many of its bits become the high part of Y.
			// Example with header 0xF5 and byte 1 0x00: 0x3f gives 0x3500 = 13568, so Y is 27136;
			// 0x1f gives 0x1500, so Y is 10752; 0x0f gives 0x0500, so Y is 2560.
			if (isEli2) {
				if (deviceType == DeviceType.J0_A4_P) {
					this.coordY = (short) (((bytePoint[offset] & 0x3f) << 8) | (bytePoint[offset + 1] & 0xFF)) * 2;
				} else {
					this.coordY = (short) (((bytePoint[offset] & 0x1f) << 8) | (bytePoint[offset + 1] & 0xFF)) * 2;
				}

			} else {
				this.coordY = (short) (((bytePoint[offset] & 0x0f) << 8) | (bytePoint[offset + 1] & 0xFF)) * 2;
			}

		}
	}

	/**
	 * Like the three-argument constructor, but header validity and the Y mask also depend on
	 * penWidth. A null or non-numeric penWidth throws while it is being parsed.
	 */
	public PenPacket(DeviceType deviceType, byte[] bytePoint, int offset, String penWidth) {
		boolean isEli2 = deviceType.isElitePlus();
		this.deviceType = deviceType;
		if (offset > bytePoint.length - 5) {
			throw new RuntimeException(offset + "+5 > " + bytePoint.length);
		} else if (!isValidFirstByte(bytePoint[offset], deviceType, penWidth)) {
			throw new RuntimeException(bytePoint[offset] + " not valid data");
		} else if ((bytePoint[offset] == (byte) 0xf0 || bytePoint[offset] == (byte) 0xe0) && bytePoint[offset + 1] == 0
				&& bytePoint[offset + 2] == 0 && bytePoint[offset + 3] == 0 && bytePoint[offset + 4] == 0) {
			this.routeFlag = FLAG_NONE;
		} else {
			this.pressure = (short) ((bytePoint[offset + 4] & 0xFF) * 4);
			this.routeFlag = this.pressure > 0 ? FLAG_PRESSURE : FLAG_NO_PRESSURE;
			this.coordX = (short) (((bytePoint[offset + 2] & 0xFF) << 8) | (bytePoint[offset + 3] & 0xFF)) * 2;
			if (isEli2) {
				// For elite-plus devices outside isWideType, Y always uses five header bits.
				if (isWideType(deviceType)) {
					// A thin pen on a device whose header check wants three set bits (0xc0 fails it)
					// leaves five bits of Y.
					if (Float.parseFloat(penWidth) * 100 <= 22.0f && !isValidFirstByte((byte) 0xc0, deviceType, penWidth)) {
						this.coordY = (short) (((bytePoint[offset] & 0x1f) << 8) | (bytePoint[offset + 1] & 0xFF)) * 2;
					} else {
						this.coordY = (short) (((bytePoint[offset] & 0x3f) << 8) | (bytePoint[offset + 1] & 0xFF)) * 2;
					}
				} else {
					this.coordY = (short) (((bytePoint[offset] & 0x1f) << 8) | (bytePoint[offset + 1] & 0xFF)) * 2;
				}
			} else {
				// For devices that are not elite-plus, W7 takes six header bits for Y and all
				// others take four.
				if (DeviceType.W7 == deviceType) {
					this.coordY = (short) (((bytePoint[offset] & 0x3f) << 8) | (bytePoint[offset + 1] & 0xFF)) * 2;
				} else {
					this.coordY = (short) (((bytePoint[offset] & 0x0f) << 8) | (bytePoint[offset + 1] & 0xFF)) * 2;
				}
			}
		}
	}

	/**
	 * Pops the pool head under the lock, or builds a new instance when the pool is empty. Only
	 * deviceType, coordinates, pressure and routeFlag are reassigned; horizontal, window size,
	 * fallback size and offsets keep the values the reused instance held.
	 */
	public static PenPacket obtain(int deviceType, int coordX, int coordY, int pressure, byte routeFlag) {
		synchronized (POOL_LOCK) {
			if (sPool != null) { // 池不为空（取一对象）
				PenPacket sObj = sPool; // 取头部
				sPool = sObj.nextInPool; // 使下一个为头指针
				sObj.nextInPool = null; // 出池置空
				sObj.poolState = 0;// 标记出池
				sObj.deviceType = DeviceType.toDeviceType(deviceType);
				sObj.coordX = coordX;
				sObj.coordY = coordY;
				sObj.pressure = (short) pressure;
				sObj.routeFlag = routeFlag;
				poolSize--; // 减小池
				return sObj;
			}
		}
		return new PenPacket(deviceType, coordX, coordY, pressure, routeFlag);
	}

	/**
	 * Writes each byte as two uppercase hex digits with no separator. Example: {0x0A, (byte) 0xF0}
	 * gives "0AF0"; no bytes gives an empty string.
	 */
	public String bytesToHex(byte... bytes) {
		StringBuffer buffer = new StringBuffer();
		String tmp;
		for (byte b : bytes) {
			tmp = Integer.toHexString(b & 0xff).toUpperCase();// 整形转换成16进制字符串
			buffer.append("");
			if (tmp.length() < 2) { // 若字符为1位。如 “5” ，则前面加一个 “0” 变成“05”
				tmp = "0" + tmp;
			}
			buffer.append(tmp);
		}
		return buffer.toString();
	}

	/**
	 * Returns whether a record header is acceptable for this device. The first group accepts bytes
	 * of 0xe0 and up for a thin pen (width×100 ≤ 22) and 0xc0 and up otherwise. The second group
	 * always accepts 0xc0 and up. The default accepts 0xe0 and up. Example: 0xd0 passes the second
	 * group but fails the default.
	 */
	static final boolean isValidFirstByte(byte firstByte, DeviceType deviceType, String penWidth) {
		switch (deviceType) {
		case T9W_A_TY:
		case T9W:
		case X9:
		case Y9W_A_XF:
		case W9_XF:
		case X9_TAL:
		case T9W_TY:
		case T9W_TAL:
		case T9W_B:
		case T9B_ZXB:
		case T9W_YJ:
		case T9W_B_KZ:
		case T9W_WX:
		case T9A:
		case T9A_EN:
		case T9E:
		case J0_T9:
		case T8A:
			return Float.parseFloat(penWidth.trim()) * 100 <= 22.0f ? (firstByte & -16) == -16 || (firstByte >> 5 & 7) == 7 : (firstByte >> 6 & 3) == 3;
		case T9B_YD:
		case T9B_YD2:
		case T8B:
		case T8C:
		case W7:
		case J0_A4_P:
			return (firstByte >> 6 & 3) == 3;
		default:
			return (firstByte & -16) == -16 || (firstByte >> 5 & 7) == 7;
		}
	}

	/**
	 * Reads no instance state. The four-argument constructor uses it to allow a six-bit Y for
	 * elite-plus devices.
	 */
	public boolean isWideType(DeviceType deviceType) {
		return deviceType == DeviceType.J0_A4_P || deviceType == DeviceType.T9A || deviceType == DeviceType.T9W_B_KZ
				|| deviceType == DeviceType.T9W_WX || deviceType == DeviceType.T9A_EN || deviceType == DeviceType.T9W
				|| deviceType == DeviceType.X9 || deviceType == DeviceType.T9W_QX || deviceType == DeviceType.T9W_TY
				|| deviceType == DeviceType.T9W_TAL || deviceType == DeviceType.X9_TAL
				|| deviceType == DeviceType.Y9W_A_XF || deviceType == DeviceType.W9_XF || deviceType == DeviceType.T9B_ZXB
				|| deviceType == DeviceType.T9W_A_TY || deviceType == DeviceType.T9W_YJ || deviceType == DeviceType.T9E
				|| deviceType == DeviceType.J0_T9 || deviceType == DeviceType.T8A || deviceType == DeviceType.T8B
				|| deviceType == DeviceType.T8C || deviceType == DeviceType.T9B_YD
				|| deviceType == DeviceType.T9B_YD2;
	}

	/**
	 * True from pushToPool until obtain pulls the instance out again.
	 */
	boolean isRecycled() {
		return (this.poolState & FLAG_POOLED) == 1;
	}

	/** 回收函数 */
	public void recycle() {
		// The early return stops an instance from being linked into the list twice, which would
		// make the list point back into itself.
		if (isRecycled())
			return;
		pushToPool();
	}

	/** 回收 */
	void pushToPool() {
		// The flag is set even when the pool is already full. The instance is then not linked, and
		// later recycle() calls on it do nothing.
		this.poolState = FLAG_POOLED; // 仅仅被回收true
		synchronized (POOL_LOCK) { // 修改头指针时阻塞其他
			if (poolSize < POOL_MAX) { // 小于池的最大数
				this.nextInPool = sPool;// 指向池的头
				sPool = this;// 推入最新
				poolSize++;
			}
		}
	}

	/**
	 * deviceType and horizontal must be set before setFromWindow, because its getWidth/getHeight
	 * calls read both.
	 */
	public void set(DeviceType deviceType, boolean horizontal, float windowX, float windowY, float width, float height) {
		this.deviceType = deviceType;
		this.horizontal = horizontal;
		this.setFromWindow(windowX, windowY, width, height);
	}

	/**
	 * Example: with true, a horizontal T9W_TY width goes from 22600 to 29700.
	 */
	public void setA4Mode(boolean changeToA4) {
		Log.d("getHeightTTT", "changeToA4=" + changeToA4);
		a4Enabled = changeToA4;
	}

	/**
	 * In the vertical branch the window dimensions are stored swapped. X comes from the distance
	 * to the bottom edge and Y from dx. Elite devices that are not reverse are then mirrored.
	 * Horizontal example with device width 22600 and window width 1130: dx 113 gives 113×20 =
	 * 2260, or 22600 − 2260 = 20340 when mirrored.
	 */
	public void setFromWindow(float dx, float dy, float width, float height) {
		if (!this.horizontal) {
			this.windowWidth = height;
			this.windowHeight = width;
			this.coordX = (height - dy) * (this.getWidth() / width);
			this.coordY = dx * (this.getHeight() / height);
			if (this.deviceType.isElite() && !this.deviceType.isReverse()) {
				this.coordX = this.getHeight() - this.coordX;
				this.coordY = this.getWidth() - this.coordY;
			}
		} else {
			this.windowWidth = width;
			this.windowHeight = height;
			this.coordX = dx * (this.getWidth() / width);
			this.coordY = dy * (this.getHeight() / height);
			if (this.deviceType.isElite() && !this.deviceType.isReverse()) {
				this.coordX = this.getWidth() - this.coordX;
				this.coordY = this.getHeight() - this.coordY;
			}
		}
	}

	/**
	 * A zero device width gives an infinite or NaN ratio under float division.
	 */
	public float getWidthRatio() {
		return this.windowWidth / getWidth();
	}

	public void setHorizontal(boolean dir) {
		this.horizontal = dir;
	}

	public boolean isHorizontal() {
		return this.horizontal;
	}

	/**
	 * Example: a raw pressure of 512 gives 512/1023 ≈ 0.5005.
	 */
	public float getPressureNormalized() {
		return normalizePressure(this.pressure);
	}

	public boolean isInactive() {
		return isInactiveFlag(this.routeFlag);
	}

	public boolean isRoute() {
		return isRouteFlag(this.routeFlag);
	}

	public void setDeviceTypeCode(int code) {
		this.setDeviceType(DeviceType.toDeviceType(code));
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public DeviceType getDeviceType() {
		return this.deviceType;
	}

	public void setWindowWidth(float windowWidth) {
		this.windowWidth = windowWidth;
	}

	public float getWindowWidth() {
		return this.windowWidth;
	}

	public void setWindowHeight(float windowHeight) {
		this.windowHeight = windowHeight;
	}

	public float getWindowHeight() {
		return this.windowHeight;
	}

	/**
	 * Also resets both offsets to 0.
	 */
	public void setFallbackSize(short width, short height) {
		this.setFallbackSizeAndOffset(width, height, 0, 0);
	}

	public void setFallbackSizeAndOffset(float width, float height, float offsetX, float offsetY) {
		this.fallbackWidth = width;
		this.fallbackHeight = height;
		this.setOffset(offsetX, offsetY);
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public float getCoordX() {
		return this.coordX;
	}

	public float getCoordY() {
		return this.coordY;
	}

	public void setCoordX(float coordX) {
		this.coordX = coordX;
	}

	public void setCoordY(float coordY) {
		this.coordY = coordY;
	}

	public void setPressure(short pressure) {
		this.pressure = pressure;
	}

	public short getRawPressure() {
		return this.pressure;
	}

	public void setRouteFlag(byte routeFlag) {
		this.routeFlag = routeFlag;
	}

	public byte getRouteFlag() {
		return this.routeFlag;
	}

	public float getOffsetX() {
		return this.offsetX;
	}

	public float getOffsetY() {
		return this.offsetY;
	}

	/**
	 * The fallback width defaults to 0 until setFallbackSize or setFallbackSizeAndOffset is
	 * called.
	 */
	public float getWidth() {
		float standardWidth = getStandardWidth(this.deviceType, this.horizontal);
		return standardWidth > 0.0f ? standardWidth : this.fallbackWidth;
	}

	public float getHeight() {
		float standardHeight = getStandardHeight(this.deviceType, this.horizontal);
		return standardHeight > 0.0f ? standardHeight : this.fallbackHeight;
	}

	/**
	 * Types not listed here, TOUCH among them, return 0, which makes getWidth use the fallback.
	 * Only T9W_TY depends on a4Enabled.
	 */
	public static float getStandardWidth(DeviceType deviceType, boolean horizontal) {
		switch (deviceType) {
		case T7:
		case T7_A:
		case T7C:
		case T7A_QX:
			return (float) (horizontal ? t7aLong : t7aShort);
		case ELITE_XINYUAN:
			return (float) (horizontal ? eliteXinyuanLong : eliteXinyuanShort);
		case S7_JD:
		case P7:
		case S7_TY_A:
		case S7_JD_M3:
		case S7_SD:
		case S7_TY_B:
			return (float) (horizontal ? 14335 : 8191);
		case K7_C5:
		case K7_DE:
			return (float) (horizontal ? k7HighLong : k7LowShort);
		case W7:
			return (float) (horizontal ? w7LongWidth : w7ShortWidth);
		case J0_A5:
			return (float) (horizontal ? j0a5Long : s7Short);
		case J7E:
		case S1_DE:
		case T7E:
		case T7_CY:
		case T7E_HFHH:
		case J7B_ZY:
		case C7:
		case T7C_BN:
		case T7_TS:
		case T7_HI:
		case T7B_HF:
		case J7B_HF:
		case P1_CX_M3:
		case T7E_NEW:
		case T7_LW:
		case J7B:
			return (float) (horizontal ? t7eLong : t7eShort);
		case T7P:
		case T7P_NEW:
			return horizontal ? t7pLong : t7pShort;
		case P1:
			return (float) (horizontal ? p1LongWidth : p1ShortWidth);
		case X8E_A5:
		case X8:
			return (float) (horizontal ? x8Long : x8Short);
		case T9W_TY:
			return a4Enabled ? (horizontal ? 29700 : 21000) : (horizontal ? 22600 : 16650);
		case T9W_A_TY:
		case T9W:
		case X9:
		case Y9W_A_XF:
		case T9W_YJ:
		case T9W_B:
		case T9A_EN:
		case T9B_ZXB:
		case T9A:
		case T8C:
		case T8S:
		case T8B:
		case T8B_D2:
		case J0_T9:
		case T9W_B_KZ:
		case T9W_WX:
		case T9E:
		case T8A:
		case T9B_YD:
		case J0_A4:
		case T9W_QX:
		case T9_J0:
		case T9B_YD2:
		case J0_A4_P:
			return horizontal ? t9Long : t9Short;
		case W9_XF:
			return horizontal ? w9xfLong : w9xfShort;
		case X9_TAL:
			return horizontal ? 29700 : 21000;
		case TEST:
			return horizontal ? testLongWidth : testShortWidth;
		default:
			return 0;
		}
	}

	/**
	 * Mirrors getStandardWidth with long and short swapped, so width and height trade places when
	 * the orientation changes.
	 */
	public static float getStandardHeight(DeviceType deviceType, boolean horizontal) {
		switch (deviceType) {
		case T7:
		case T7_A:
		case T7C:
		case T7A_QX:
			return (float) (horizontal ? t7aShort : t7aLong);
		case ELITE_XINYUAN:
			return (float) (horizontal ? eliteXinyuanShort : eliteXinyuanLong);
		case S7_JD:
		case P7:
		case S7_SD:
		case S7_TY_B:
		case S7_TY_A:
		case S7_JD_M3:
			return (float) (horizontal ? 8191 : 14335);
		case K7_C5:
		case K7_DE:
			return (float) (horizontal ? k7LowShort : k7HighLong);
		case W7:
			return (float) (horizontal ? w7ShortWidth : w7LongWidth);
		case J0_A5:
			return (float) (horizontal ? s7Short : j0a5Long);
		case J7E:
		case S1_DE:
		case T7E:
		case T7_CY:
		case T7E_HFHH:
		case J7B_ZY:
		case C7:
		case T7C_BN:
		case T7_TS:
		case T7_HI:
		case T7B_HF:
		case J7B_HF:
		case P1_CX_M3:
		case T7E_NEW:
		case T7_LW:
		case J7B:
			return (float) (horizontal ? t7eShort : t7eLong);
		case T7P:
		case T7P_NEW:
			return (float) (horizontal ? t7pShort : t7pLong);
		case P1:
			return (float) (horizontal ? p1ShortWidth : p1LongWidth);
		case X8E_A5:
		case X8:
			return (float) (horizontal ? x8Short : x8Long);
		case T9W_TY:
			return a4Enabled ? (horizontal ? 21000 : 29700) : (horizontal ? 16650 : 22600);
		case T9W_A_TY:
		case T9W:
		case X9:
		case Y9W_A_XF:
		case T9W_YJ:
		case T9W_B:
		case T9A_EN:
		case T9B_ZXB:
		case T9A:
		case T8C:
		case T8S:
		case T8B:
		case T8B_D2:
		case J0_T9:
		case T9W_B_KZ:
		case T9W_WX:
		case T9E:
		case T8A:
		case T9B_YD:
		case J0_A4:
		case T9W_QX:
		case T9_J0:
		case T9B_YD2:
		case J0_A4_P:
			return horizontal ? t9Short : t9Long;
		case W9_XF:
			return horizontal ? w9xfShort : w9xfLong;
		case X9_TAL:
			return horizontal ? 21000 : 29700;
		case TEST:
			return horizontal ? testShortWidth : testLongWidth;
		default:
			return 0;
		}
	}

	/**
	 * Returns 22 for elite-plus devices and 12 for all others.
	 */
	public static float getPressureScale(DeviceType deviceType) {
		return deviceType.isElitePlus() ? 22.0f : 12.0f;
	}

	/**
	 * Touch samples already hold window coordinates. Other device types are scaled to windowWidth.
	 */
	public float getWindowX() {
		return this.deviceType == DeviceType.TOUCH ? this.coordX : this.toWindowX(this.windowWidth);
	}

	/**
	 * The device axis comes from coordX when horizontal and coordY when vertical, mirrored for
	 * elite devices that are not reverse. offsetX is added, then the value is scaled by
	 * textureWidth/getWidth(). Example: coordX 11300, width 22600, textureWidth 1080 gives 540. A
	 * textureWidth of 0 or less returns the unscaled value.
	 */
	public float toWindowX(float textureWidth) {
		float offset = this.horizontal
				? (this.deviceType.isElite() && !this.deviceType.isReverse() ? this.getWidth() - this.coordX : this.coordX)
				: (this.deviceType.isElite() && !this.deviceType.isReverse() ? this.getWidth() - this.coordY : this.coordY);
		offset += this.offsetX;
		return textureWidth > 0 ? offset * textureWidth / this.getWidth() : offset;
	}

	public float getWindowY() {
		return this.deviceType == DeviceType.TOUCH ? this.coordY : this.toWindowY(this.windowHeight);
	}

	/**
	 * In the vertical case the mirroring is inverted relative to X: elite devices that are not
	 * reverse use coordX directly, and others use getHeight() − coordX. Example: height 22600,
	 * coordX 2260, viewHeight 2260 gives (22600 − 2260) × 2260 / 22600 = 2034.
	 */
	public float toWindowY(float viewHeight) {
		float offset = this.horizontal
				? (this.deviceType.isElite() && !this.deviceType.isReverse() ? this.getHeight() - this.coordY : this.coordY)
				: (this.deviceType.isElite() && !this.deviceType.isReverse() ? this.coordX : this.getHeight() - this.coordX);
		offset += this.offsetY;
		return viewHeight > 0.0f ? offset * viewHeight / this.getHeight() : offset;
	}

	@Override
	public String toString() {
		// Route flag and both coordinates are concatenated with no separator between them.
		return "isRoute:" + this.isRoute() + "" + this.coordX + "" + this.coordY + "\nisHorizontal:"
				+ this.horizontal + "  windowX:" + this.getWindowX() + ",windowY:" + this.getWindowY() + ",pressure:"
				+ this.getPressureNormalized() + ",windowHeight:" + this.windowHeight;
	}

	public static float normalizePressure(short pressure) {
		return pressure / (float) PRESSURE_MAX;
	}

	/**
	 * True only for FLAG_NONE.
	 */
	public static boolean isInactiveFlag(byte flag) {
		return flag == PenPacket.FLAG_NONE;
	}

	/**
	 * True only for FLAG_PRESSURE, so FLAG_NO_PRESSURE samples are not routes.
	 */
	public static boolean isRouteFlag(byte flag) {
		return flag == PenPacket.FLAG_PRESSURE;
	}
}
