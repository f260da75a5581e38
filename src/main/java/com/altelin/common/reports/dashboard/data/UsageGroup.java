package com.altelin.common.reports.dashboard.data;

/**
 * One usage row (chapter, topic or subtopic): its name, duration and count.
 */
public class UsageGroup {

	public String name;
	public long duration;
	public String durationString;
	public int count;

	public UsageGroup(String name, long duration, int count) {
		this.name = name;
		this.duration = duration;
		this.count = count;
	}
}
