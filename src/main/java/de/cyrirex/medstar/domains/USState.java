/*
 * Immutable name and id pair, both set once by the constructor and only read afterwards.
 */
package de.cyrirex.medstar.domains;

/**
 * A state of Counties/statesList.xml; its id names the county file Counties/ID.xml.
 */
public class USState {
	private String name;
	private String id;

	public USState(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
