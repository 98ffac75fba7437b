/*
 * Parses server XML strings into app objects with TBXML: feeds, the user's state and roles,
 * contacts, single config values and document metadata. Every parser reads children of the root
 * element by tag name and walks same-named siblings in order. parseFeeds and parseMetadata catch
 * errors and return what they built, while the others throw to the caller. parseMetadata also
 * obtains its own XML through HTTPPostHandler and asks DocumentsHelper about local copies, so
 * DocumentsHelper.setState must have run.
 */
package de.cyrirex.medstar.utils;

import android.util.Log;

import de.cyrirex.medstar.domains.ContactObject;
import de.cyrirex.medstar.domains.DocumentObject;
import de.cyrirex.medstar.domains.FeedObject;
import de.cyrirex.medstar.domains.FileObject;
import de.cyrirex.medstar.domains.FolderObject;
import de.cyrirex.medstar.domains.User;
import de.cyrirex.medstar.enums.ContactTypes;
import de.cyrirex.medstar.enums.DocumentState;
import de.cyrirex.medstar.enums.UserState;
import de.cyrirex.medstar.network.HTTPPostHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import tbxml.TBXML;

public class XmlHelper {
	
	private static final String TAG = "XmlHelper";

	
	/**
	 * Expects root > feeds > feed, with title and description children and id and modified
	 * attributes; a missing title or description becomes an empty string.
	 */
	public static ArrayList<FeedObject> parseFeeds(String xml) {
		ArrayList<FeedObject> res = new ArrayList<FeedObject>();

		try {
			TBXML tbxml = new TBXML(xml);
			TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
			if (xroot != null) {
				TBXML.TBXMLElement xElement = tbxml.childElement("feeds", xroot);
				if (xElement != null) {
					// start walking
					xElement = tbxml.childElement("feed", xElement);
					while (xElement != null) {
						
						// get title
						String title = "";
						
						TBXML.TBXMLElement xlocal = tbxml.childElement("title", xElement);
						if (xlocal != null) {
							title = tbxml.textForElement(xlocal);
						}
						
						// get description
						String desc = "";
						xlocal = tbxml.childElement("description", xElement);
						if (xlocal != null) {
							desc = tbxml.textForElement(xlocal);
						}
						
						// The link is the id with .html added, e.g. id 17 gives "17.html".
						String link = tbxml.valueOfAttributeForElement("id", xElement) + ".html";
						
						// date
						String dateStr = tbxml.valueOfAttributeForElement("modified", xElement);
						// A missing or malformed date throws and ends the loop, so feeds after it
						// are dropped while earlier ones are kept; the text is read in the default
						// time zone.
						Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr);

						FeedObject feed = new FeedObject(title, desc, link);
						feed.setModifiedDate(d);
						res.add(feed);
						
						// get next
						xElement = tbxml.nextSibling("feed", xElement);
					}
				}
			}
			
		} catch(Exception ex) {
			Log.w(TAG, "XML Parsing Exception = " + ex);
		}
	
		// Newest first, because the comparison is negated; a feed is added only after its date
		// parsed.
		Collections.sort(res, new Comparator<FeedObject>() {
	        @Override
	        public int compare(FeedObject o1, FeedObject o2) {
	        	return -(o1.getModifiedDate().compareTo(o2.getModifiedDate()));
	        }
		});
		
		
		return res;
	}
	
	/**
	 * Fills the given User in place and returns nothing; XML without a root or user element leaves
	 * it untouched.
	 */
	public static void parseUserState(String xml, User u) throws Exception {
		
		TBXML tbxml = new TBXML(xml);
		TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
		if (xroot != null) {
			TBXML.TBXMLElement xElement = tbxml.childElement("user", xroot);
			if (xElement != null) {
				// start walking
				String state = tbxml.valueOfAttributeForElement("state", xElement);
				// Only granted, in any letter case, reads roles; any other value goes to
				// handleState as is.
				if (state.equalsIgnoreCase("granted")) {
					u.setState(UserState.UserStateGranted);
					// get roles
					ArrayList<String> al = new ArrayList<String>();
					xElement = tbxml.childElement("roles", xElement);
					if (xElement != null) {
						xElement = tbxml.childElement("role", xElement);
						while (xElement != null) {
							// get data
							String role = tbxml.textForElement(xElement);
							al.add(role);
							// get next
							xElement = tbxml.nextSibling("role", xElement);
						}
					}
					// handle roles
					u.handleRoles(al);
					
				} else {
					// all other states
					u.handleState(state);
					
				}
			}
		}
	}
	
	/**
	 * Unlike parseFeeds, errors are not caught, so one bad contact makes the whole call throw and
	 * no list is returned.
	 */
	public static ArrayList<ContactObject> parseContacts(String xml) throws Exception {
		ArrayList<ContactObject> result = new ArrayList<ContactObject>();
		
		TBXML tbxml = new TBXML(xml);
		TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
		if (xroot != null) {
			TBXML.TBXMLElement xElement = tbxml.childElement("contacts", xroot);
			if (xElement != null) {
				// start walking
				xElement = tbxml.childElement("contact", xElement);
				while (xElement != null) {
					
					// get contact
					TBXML.TBXMLElement xlocal = tbxml.childElement("text", xElement);
					String text = "";
					if (xlocal != null) {
						text = tbxml.textForElement(xlocal);
					}
					
					xlocal = tbxml.childElement("detailText", xElement);
					String detailText = "";
					if (xlocal != null) {
						detailText = tbxml.textForElement(xlocal);
					}
					
					xlocal = tbxml.childElement("img", xElement);
					// Contacts without an img child use the name default.
					String img = "default";
					if (xlocal != null) {
						img = tbxml.textForElement(xlocal);
					}
					
					String strTp = tbxml.valueOfAttributeForElement("type", xElement);
					// valueOf needs the exact constant name, case included; an unknown type
					// throws.
					ContactTypes cType = ContactTypes.valueOf(strTp);
					
					ContactObject co = new ContactObject(text, detailText, img, cType);
					
					xlocal = tbxml.childElement("values", xElement);
					if (xlocal != null) {
						xlocal = tbxml.childElement("value", xlocal);
						HashMap<String, String> vals = new HashMap<String, String>();
						while (xlocal != null) {
							String val = null;
							if (xlocal != null) {
								val = tbxml.textForElement(xlocal);
							}
							
							String tp = tbxml.valueOfAttributeForElement("name", xlocal);
							// Values with empty text are skipped; a repeated name keeps the last
							// non-empty value, since HashMap.put replaces.
							if (val.length() > 0) {
								vals.put(tp, val);
							}
							
							// get next
							xlocal = tbxml.nextSibling("value", xlocal);
						}
						co.setValues(vals);
					}
					
					// add contact to list
					result.add(co);
					
					// get next
					xElement = tbxml.nextSibling("contact", xElement);
				}
			}
		}
	
		
		return result;
	}
	
	/**
	 * Returns the text of root > dispatch, or null when either element is missing.
	 */
	public static String parseDispatch(String xml) throws Exception {
		TBXML tbxml = new TBXML(xml);
		TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
		if (xroot != null) {
			TBXML.TBXMLElement xElm = tbxml.childElement("dispatch", xroot);

			if (xElm != null) {
				return tbxml.textForElement(xElm);
			}
		}
		return null;
	}
	
	/**
	 * Only the exact text true, lower case and without spaces, turns the flag on; a missing
	 * element gives false. The two methods below follow the same rule for their tags.
	 */
	public static boolean parseUseDispatchSMS(String xml) throws Exception {
		TBXML tbxml = new TBXML(xml);
		TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
		if (xroot != null) {
			TBXML.TBXMLElement xElm = tbxml.childElement("use_dispatch_sms", xroot);

			if (xElm != null) {
				String use = tbxml.textForElement(xElm);
				return use.equals("true");
			}
		}
		return false;
	}
	
	public static boolean parseUseDispatchEmail(String xml) throws Exception {
		TBXML tbxml = new TBXML(xml);
		TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
		if (xroot != null) {
			TBXML.TBXMLElement xElm = tbxml.childElement("use_dispatch_email", xroot);

			if (xElm != null) {
				String use = tbxml.textForElement(xElm);
				return use.equals("true");
			}
		}
		return false;
	}
	
	public static boolean parseUseDispatchMessenger(String xml) throws Exception {
		TBXML tbxml = new TBXML(xml);
		TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
		if (xroot != null) {
			TBXML.TBXMLElement xElm = tbxml.childElement("use_dispatch_messenger", xroot);

			if (xElm != null) {
				String use = tbxml.textForElement(xElm);
				return use.equals("true");
			}
		}
		return false;
	}
	
	/**
	 * Both server and path are read as direct children of the root and joined with no separator,
	 * so server "a" and path "/b" give "a/b"; null if either is missing.
	 */
	public static String parseService(String xml) throws Exception {
		TBXML tbxml = new TBXML(xml);
		TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
		if (xroot != null) {
			TBXML.TBXMLElement xElm = tbxml.childElement("server", xroot);

			if (xElm != null) {
				TBXML.TBXMLElement xPath = tbxml.childElement("path", xroot);
				
				if (xPath != null) {
					String server = tbxml.textForElement(xElm);
					String path = tbxml.textForElement(xPath);
					
					return server + path;
				}
			}
		}
		return null;
	}
	
	public static String parseServer(String xml) throws Exception {
		TBXML tbxml = new TBXML(xml);
		TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
		if (xroot != null) {
			TBXML.TBXMLElement xElm = tbxml.childElement("server", xroot);

			if (xElm != null) {
				return tbxml.textForElement(xElm);
			}
		}
		return null;
	}
	
	/**
	 * Obtains its XML from HTTPPostHandler.xmlStringForTask rather than taking it as an argument.
	 */
	public static ArrayList<DocumentObject> parseMetadata() {
		ArrayList<DocumentObject> result = new ArrayList<DocumentObject>();

		try {
			String xmlString = HTTPPostHandler.xmlStringForTask("getDocuments");

			TBXML tbxml = new TBXML(xmlString);
			TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
			if (xroot != null) {
				TBXML.TBXMLElement xElement = tbxml.childElement("documents", xroot);
				if (xElement != null) {
					// start walking
					xElement = tbxml.childElement("document", xElement);
					while (xElement != null) {
						
						// get data
						String id = tbxml.valueOfAttributeForElement("id", xElement);
						String name = tbxml.valueOfAttributeForElement("name", xElement);
						String descr = tbxml.valueOfAttributeForElement("description", xElement);
						String fileId = tbxml.valueOfAttributeForElement("fileid", xElement);
						String modStr = tbxml.valueOfAttributeForElement("modified", xElement);
						String parent = tbxml.valueOfAttributeForElement("parent", xElement);
						String sizeStr = tbxml.valueOfAttributeForElement("size", xElement);
						String type = tbxml.valueOfAttributeForElement("doctype", xElement);
						
						long modif = 0;
						// A modified value of "0" means no date; modif stays 0 and the file is
						// later marked NotAvailable.
						if (!modStr.equalsIgnoreCase("0")) {
							Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(modStr);
							modif = d.getTime(); 
						}
						long size = Long.parseLong(sizeStr);
						
						DocumentObject obj;
						// fileid "0" marks a folder; anything else is a file carrying the file id,
						// timestamp and size.
						if (fileId.equalsIgnoreCase("0")) {
							obj = new FolderObject(id, name, descr, parent, type);
							result.add(obj);
						} else {
							obj = new FileObject(id, name, descr, parent, type, fileId, modif, size);
							result.add(obj);
						}
							
						// get next
						xElement = tbxml.nextSibling("document", xElement);
					}
				}
			}
			
			// pass down and create object tree
			for (DocumentObject obj:result) {
				// Runs only after every entry is parsed, since a folder's children may come later
				// in the XML; if parsing threw earlier, this linking is skipped and folders keep
				// no children.
				if (obj instanceof FolderObject) {
					((FolderObject)obj).setDocuments(findChilds(obj.getId(), result));
				} else if (obj instanceof FileObject) {
					// Files with a real date get their state from DocumentsHelper by comparing
					// against the local copy.
					if (((FileObject)obj).getLastModified() > 0) {
						obj.setState(DocumentsHelper.getFileState(obj));
					} else {
						obj.setState(DocumentState.NotAvailable);
					}
				}
				
			}
			
		} catch(Exception ex) {
			Log.w(TAG, "XML Parsing Exception = " + ex);
		}
	
		// a folder compared to a file sorts after it
		Collections.sort(result, new Comparator<DocumentObject>() {
	        @Override
	        public int compare(DocumentObject o1, DocumentObject o2) {
	        	// Files first, folders after; Collections.sort is stable, so order within each
	        	// kind stays as in the XML. The list stays flat, so children appear both here and
	        	// inside their folder.
	        	return o1 instanceof FolderObject && o2 instanceof FileObject ? 1: o1 instanceof FileObject && o2 instanceof FolderObject ? -1 : 0;
	        }
		});
		
		
		return result;
	}

	/**
	 * Scans the whole list once per folder, matching parent ids while ignoring case; a folder with
	 * no matching entries gets an empty list.
	 */
	private static ArrayList<DocumentObject> findChilds(String id, ArrayList<DocumentObject> documents) {
		ArrayList<DocumentObject> result = new ArrayList<DocumentObject>();
		
		for (DocumentObject doc:documents) {
			if(doc.getParent().equalsIgnoreCase(id)) {
				result.add(doc);
			}
		}
		
		return result;
	}

	
}
