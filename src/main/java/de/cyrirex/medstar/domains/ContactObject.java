/*
 * Plain holder of one contact. Text, detail, image name and type are fixed at construction, and a
 * mutable name-to-value map sits beside them. getValues returns the live map, so the parser and
 * the tests add entries to it directly.
 */
package de.cyrirex.medstar.domains;

import de.cyrirex.medstar.enums.ContactTypes;

import java.util.HashMap;

/**
 * One entry of a contact list. For Phone and Web entries the detail text is the number or address;
 * a Person keeps mail, phone, mobile and position in its values.
 */
public class ContactObject {
	private String text;
	private String detailText;
	private String img;
	private ContactTypes type;
	/**
	 * Starts empty rather than null, so a contact without values reads as an empty map.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();

	public ContactObject(String text, String detailText, String img, ContactTypes type) {
		this.text = text;
		this.detailText = detailText;
		this.img = img;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public String getDetailText() {
		return detailText;
	}

	public String getImg() {
		return img;
	}

	public ContactTypes getType() {
		return type;
	}

	public HashMap<String, String> getValues() {
		return values;
	}

	/**
	 * Replaces the map reference itself; later changes to the passed map show through.
	 */
	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}
}
