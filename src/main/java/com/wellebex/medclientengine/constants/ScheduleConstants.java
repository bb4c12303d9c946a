/*
 * Two sets of four integer codes, each numbered 0 to 3: shift kind and slot state.
 */
package com.wellebex.medclientengine.constants;

/**
 * 排班常量
 *
 */
public final class ScheduleConstants {
	public static final int SCHEDULE_SHIFT_NONE = 0x00;//平班
	public static final int SCHEDULE_SHIFT_UP = 0x01;//上午班
	public static final int SCHEDULE_SHIFT_DOWN = 0x02;//下午班
	/**
	 * 0x03 equals SCHEDULE_SHIFT_UP | SCHEDULE_SHIFT_DOWN (0x01 | 0x02).
	 */
	public static final int SCHEDULE_SHIFT_ALL = 0x03;//全天班
	
	public static final int SCHEDULE_STATE_NONE = 0x00;//无号
	public static final int SCHEDULE_STATE_FREE = 0x01;//有号
	public static final int SCHEDULE_STATE_FULL = 0x02;//满号
	public static final int SCHEDULE_STATE_STOP = 0x03;//停诊
}
