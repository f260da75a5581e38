/*
 * Holds one calendar entry with an ID, title, description, alarm flag, start and end times, plus a
 * lesson title and a teacher name. The hasData flag records whether the cell holds content, and
 * reset empties the cell so the object can be used again.
 */
package com.altelin.android.lib.pojos;

import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

public class Cell {
	/**
	 * Set to true by both data constructors and by setTitle, and cleared by reset; the no-argument
	 * constructor leaves it false.
	 */
	private boolean hasData;
	private Calendar startDate;
	private Calendar endDate;
	private int ID;
	private String title;
	private String description;
	private boolean hasAlarm;
	private String lessonTitle;
	private String teacherName;

	/**
	 * Keeps the given Calendar objects by reference, so later changes to them show up in this
	 * cell.
	 */
	public Cell(int ID, String title, String description, boolean hasAlarm, Calendar startDate, Calendar endDate) {
		this.ID = ID;
		this.title = title;
		this.description = description;
		this.hasAlarm = hasAlarm;
		this.startDate = startDate;
		this.endDate = endDate;
		hasData = true;
	}

	/**
	 * cellButton is not used; each Date is copied into a new Calendar, so later changes to the
	 * Date objects do not affect the cell.
	 */
	public Cell(Button cellButton, int ID, String title, String description, boolean hasAlarm, Date startDate, Date endDate) {
		this.ID = ID;
		this.title = title;
		this.description = description;
		this.hasAlarm = hasAlarm;
		this.startDate = Calendar.getInstance();
		this.startDate.setTime(startDate);
		this.endDate = Calendar.getInstance();
		this.endDate.setTime(endDate);
		hasData = true;
	}

	public Cell() {
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Only this setter marks the cell as holding data; the other setters leave hasData as it is.
	 */
	public void setTitle(String title) {
		hasData = true;
		this.title = title;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isHasAlarm() {
		return hasAlarm;
	}

	public void setHasAlarm(boolean hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public Calendar getEndDate() {
		return endDate;
	}

	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	/**
	 * Returns the core fields to empty values, with both dates set to null, but leaves lessonTitle
	 * and teacherName unchanged.
	 */
	public void reset() {
		ID = 0;
		title = "";
		description = "";
		hasAlarm = false;
		startDate = null;
		endDate = null;
		hasData = false;

	}

	public void setLessonTitle(String title) {
		this.lessonTitle = title;
		
	}

	public String getLessonTitle() {
		return lessonTitle ;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTeacherName() {
		return teacherName;
	}

}
