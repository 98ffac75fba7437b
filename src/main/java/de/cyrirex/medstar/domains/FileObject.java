/*
 * Describes one downloadable document, adding its server file id, last-modified value and length
 * to the DocumentObject fields. Its local file name comes from the file id.
 */
package de.cyrirex.medstar.domains;

public class FileObject extends DocumentObject {
	private String fileid;
	private long lastModified;
	private long length;
	
	public FileObject(String id, String name, String description, 
			String parent, String type, String fileid, long lastModified, 
			long length) {
		super(id, name, description, parent, type);
		
		this.fileid = fileid;
		this.lastModified = lastModified;
		this.length = length;
	}

	public String getFileid() {
		return fileid;
	}

	public long getLastModified() {
		return lastModified;
	}

	public long getLength() {
		return length;
	}
	
	/**
	 * For example file id "42" gives "42.pdf"; the same name is used to open the local copy when
	 * downloading.
	 */
	public String getFileName() {
		return this.getFileid() + ".pdf";
	}
}
