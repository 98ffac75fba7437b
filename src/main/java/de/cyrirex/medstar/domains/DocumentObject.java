/*
 * Base for the nodes of the document tree. Id, name, description, parent id and doctype are fixed
 * at construction. state is the only field that changes afterwards, and the tests show it set to
 * NotExist, NotAvailable or NeedUpdate.
 */
package de.cyrirex.medstar.domains;

import de.cyrirex.medstar.enums.DocumentState;

/**
 * A node of the document tree: a FolderObject or a FileObject. parent is the id of the folder
 * holding it ("0" at the top level) and type its doctype, "reference" or "protocol".
 */
public abstract class DocumentObject {
	private String id;
	private String name;
	private String description;
	private String parent;
	private String type;
	/**
	 * Every new node counts as Normal until its state is set.
	 */
	private DocumentState state = DocumentState.Normal;

	public DocumentObject(String id, String name, String description,
			String parent, String type) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.parent = parent;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getParent() {
		return parent;
	}

	public String getType() {
		return type;
	}

	public DocumentState getState() {
		return state;
	}

	public void setState(DocumentState state) {
		this.state = state;
	}
}
