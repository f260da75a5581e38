/*
 * Content entry read from a JSON file with Gson. The file constructor reads the whole file, takes
 * the first element if the JSON is an array, maps it onto a temporary instance and copies its
 * fields across. Gson builds that temporary through the no-argument constructor. The copied values
 * are then read and changed through the getters, setters and public fields.
 */
package com.altelin.index.crawler;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ContentDynamic {
	private String book_id;
	private String uri;
	private String class_type;
	private String parameters;
	private String name;
	private String is_content;
	private String is_assessment;
	private String is_homework;
	private String show_in_live_page;
	private String show_in_toc;
	private String glossary_meaning;
	private String src;
	private String passwd; 
	private String file_type;
	/**
	 * Not filled from the file; only setParentPath sets it.
	 */
	private String parentPath;
	/**
	 * Not copied by the file constructor, even when the JSON has it.
	 */
	public String type;
	public String guid;
	public boolean is_streamable;
	public String target_guid;
	public String parent_guid;
	
	public ContentDynamic(){
	}
	
	public ContentDynamic(String filepath) {
		String jsonStr = getJsonString(filepath);
		// Unwrapping a one-element array leaves the bare object Gson maps to this
		// class.
		Gson gson = new Gson();
		JsonElement correctJson = gson.fromJson(jsonStr, JsonElement.class);
		if (correctJson.isJsonArray()) {
			// An empty array makes get(0) throw, so the file must hold at least one object.
			correctJson = correctJson.getAsJsonArray().get(0);
		}
		
		ContentDynamic dummy = gson.fromJson(correctJson, ContentDynamic.class);
		
		this.setBook_id(dummy.book_id);
		this.setUri(dummy.uri);
		this.setClass_type(dummy.class_type);
		this.setParameters(dummy.parameters);
		this.setName(dummy.name);
		this.setIs_content(dummy.is_content);
		this.setIs_assessment(dummy.is_assessment);
		this.setIs_homework(dummy.is_homework);
		this.setShow_in_live_page(dummy.show_in_live_page);
		this.setShow_in_toc(dummy.show_in_toc);
		this.setGlossary_meaning(dummy.glossary_meaning);
		this.setSrc(dummy.src);
		// passwd is not taken from the file; it is reset here, and only setPasswd changes it
		// afterwards.
		this.setPasswd("");
		this.setFile_type(dummy.file_type);
		// guid and parent_guid are trimmed, so both must be present in the JSON: a missing one
		// maps to null and trim throws. target_guid is copied untrimmed.
		this.guid = dummy.guid.trim();
		this.is_streamable = dummy.is_streamable;
		this.target_guid = dummy.target_guid;
		this.parent_guid = dummy.parent_guid.trim();
	}
	
	public String getBook_id() {
		return book_id;
	}
	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getClass_type() {
		return class_type;
	}
	public void setClass_type(String class_type) {
		this.class_type = class_type;
	}
	public String getParameters() {
		return parameters;
	}
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIs_content() {
		return is_content;
	}
	public void setIs_content(String is_content) {
		this.is_content = is_content;
	}
	public String getIs_assessment() {
		return is_assessment;
	}
	public void setIs_assessment(String is_assessment) {
		this.is_assessment = is_assessment;
	}
	public String getIs_homework() {
		return is_homework;
	}
	public void setIs_homework(String is_homework) {
		this.is_homework = is_homework;
	}
	public String getShow_in_live_page() {
		return show_in_live_page;
	}
	public void setShow_in_live_page(String show_in_live_page) {
		this.show_in_live_page = show_in_live_page;
	}
	public String getShow_in_toc() {
		return show_in_toc;
	}
	public void setShow_in_toc(String show_in_toc) {
		this.show_in_toc = show_in_toc;
	}
	public String getGlossary_meaning() {
		return glossary_meaning;
	}
	public void setGlossary_meaning(String glossary_meaning) {
		this.glossary_meaning = glossary_meaning;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	
	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Reads the file with a single read call into a buffer sized from File.length() and decodes it
	 * with the platform default charset. Errors are printed, not thrown, and the buffer is
	 * returned with whatever was read into it.
	 */
	private String getJsonString(String filepath)
	{
		File file = new File(filepath);
		byte[] buffer = new byte[(int) file.length()];
		FileInputStream f = null;
		try {
			f = new FileInputStream(file);
			f.read(buffer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// f stays null when opening fails, so only an opened stream is closed.
			if(f != null)
			{
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return new String(buffer);
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
	
	
}
