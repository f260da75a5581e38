/*
 * Mutable record for one slide: lecture and slide ids, file name, title and integer in and out
 * times, with plain unchecked getters and setters, so unset strings stay null and unset times stay
 * 0.
 */
package com.altelin.ignitor.video.swf;

public class SlideData {
	private String lecture_id;
	private String slide_id;
	private String slide_file_name;
	private int slide_in_time;
	private int slide_out_time;
	private String slide_title;

	public String getLecture_id() {
		return lecture_id;
	}

	public void setLecture_id(String lecture_id) {
		this.lecture_id = lecture_id;
	}

	public String getSlide_id() {
		return slide_id;
	}

	public void setSlide_id(String slide_id) {
		this.slide_id = slide_id;
	}

	public String getSlide_file_name() {
		return slide_file_name;
	}

	public void setSlide_file_name(String slide_file_name) {
		this.slide_file_name = slide_file_name;
	}

	public int getSlide_in_time() {
		return slide_in_time;
	}

	public void setSlide_in_time(int slide_in_time) {
		this.slide_in_time = slide_in_time;
	}

	public int getSlide_out_time() {
		return slide_out_time;
	}

	public void setSlide_out_time(int slide_out_time) {
		this.slide_out_time = slide_out_time;
	}

	public String getSlide_title() {
		return slide_title;
	}

	public void setSlide_title(String slide_title) {
		this.slide_title = slide_title;
	}

	/**
	 * The in time is printed under the label "start_in_time", not under its field name, which
	 * matters to anyone searching log output.
	 */
	public String toString() {
		return "SlideData [lecture_id=" + lecture_id + ", slide_id=" + slide_id
				+ ", slide_file_name=" + slide_file_name + ", start_in_time="
				+ slide_in_time + ", slide_out_time=" + slide_out_time
				+ ", slide_title=" + slide_title + "]";
	}

}
