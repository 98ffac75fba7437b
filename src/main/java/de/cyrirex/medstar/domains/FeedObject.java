/*
 * Holds one feed entry with title, description and link, plus a modified date that only the setter
 * fills in. The title and description getters undo "&amp;" escapes on each read while the stored
 * text stays raw.
 */
package de.cyrirex.medstar.domains;

import java.util.Date;

public class FeedObject {
	private String title; 
	private String description;
	private Date modifiedDate;
	private String link;
	
	public FeedObject(String title, String description, String link) {		
		this.link = link;
    	this.title = title;
    	this.description = description;    	
    }
		
	public String getTitle() {
		// For example "Q&amp;A" is returned as "Q&A"; a null title throws NullPointerException
		// here.
		return title.replaceAll("&amp;", "&");
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {		
		return description.replaceAll("&amp;", "&");
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
