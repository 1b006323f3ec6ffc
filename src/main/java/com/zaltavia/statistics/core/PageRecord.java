/*
 * Holds a page's name plus a count and start and end times, which stay at 0 and -1 until their
 * setters are called.
 */
package com.zaltavia.statistics.core;

/**
 * 页面计时管理
 */
public class PageRecord extends PageTimer {
	private String name = "";
	private int count = 0;
	/**
	 * Separate from the start time handed to PageTimer; the constructor sets only that superclass
	 * value, not this field.
	 */
	private long startTime = -1;
	private long endTime = -1;

	public PageRecord(String name, long startTime) {
		super(startTime);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return endTime;
	}

}
