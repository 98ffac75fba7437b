/*
 * Represents a folder node in the document tree that holds its child entries. amountOfFiles walks
 * the tree recursively, counting every FileObject and, as a side effect, counting those in
 * NeedUpdate state into filesToUpdate. needUpdate and amountOfFilesToUpdate only read that
 * counter, so they reflect the last amountOfFiles call.
 */
package de.cyrirex.medstar.domains;

import de.cyrirex.medstar.enums.DocumentState;

import java.util.ArrayList;

public class FolderObject extends DocumentObject {
	private ArrayList<DocumentObject> documents;
	private int filesToUpdate = 0;
	
	public FolderObject(String id, String name, String description,	
			String parent, String type) {
		super(id, name, description, parent, type);
		setDocuments(new ArrayList<DocumentObject>());
	}
	
	/**
	 * Stays false until amountOfFiles has run, since filesToUpdate starts at 0.
	 */
	public boolean needUpdate() {
		return this.documents.size() > 0 && this.filesToUpdate > 0;
	}

	public ArrayList<DocumentObject> getDocuments() {
		return documents;
	}

	public void setDocuments(ArrayList<DocumentObject> documents) {
		this.documents = documents;
	}

	public int getFilesToUpdate() {
		return filesToUpdate;
	}
	
	public boolean hasDocuments() {
		return documents.size() > 0;
	}
	
	public String amountOfFiles() {
		StringBuilder sb = new StringBuilder();
		
		// Reset first so that repeated calls recount instead of adding to the previous total.
		filesToUpdate = 0;
		int amountOfFiles = 0;
		amountOfFiles = countFiles(amountOfFiles, this.documents);
		
		// Counts below 10 get a space on each side, so 7 becomes " 7 " while 12 stays "12".
		if(amountOfFiles < 10) {
			sb.append(" ");
			sb.append(amountOfFiles);
			sb.append(" ");
		} else {
			sb.append(amountOfFiles);
		}
		
		return sb.toString();
	}
	
	public String amountOfFilesToUpdate() {
		StringBuilder sb = new StringBuilder();
		
		if(filesToUpdate < 10) {
			sb.append(" ");
			sb.append(filesToUpdate);
			sb.append(" ");
		} else {
			sb.append(filesToUpdate);
		}
		
		return sb.toString();
	}

	/**
	 * Threads the running count through the recursion. For example, two files plus a subfolder
	 * holding three files, one of them NeedUpdate, gives 5 and adds 1 to filesToUpdate.
	 */
	private int countFiles(int amountOfFiles, ArrayList<DocumentObject> documents) {
		for(DocumentObject document : documents) {
			if(document instanceof FileObject) {
				amountOfFiles++;
				if(document.getState() == DocumentState.NeedUpdate) {
					filesToUpdate++;
				}
			} else {
				// Any child that is not a FileObject is assumed to be a folder; another
				// DocumentObject subtype would throw ClassCastException.
				FolderObject folder = (FolderObject)document;
				amountOfFiles = this.countFiles(amountOfFiles, folder.getDocuments());
			}
		}
		
		return amountOfFiles;
	}
}
