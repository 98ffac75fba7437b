/*
 * Uses a static MedStar reference, set by setState, to read bundled assets: getDocumentUri copies
 * one into private storage and returns a FilesProvider URI, and getStates and getCounties walk XML
 * lists from the Counties folder with TBXML. setState must run first, since every method
 * dereferences state.
 */
package de.cyrirex.medstar.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.domains.USState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import tbxml.TBXML;

public class AssetsHelper {
	
	private static final String TAG = "AssetsHelper";
	private static MedStar state;

	
	public static void setState(MedStar _state) {
		state = _state;
	}
	
	/**
	 * Every call overwrites the same tmp.pdf, so a URI returned earlier then shows the newest
	 * document.
	 */
	public static Uri getDocumentUri(String assetPath) throws IOException {
		AssetManager am = state.getAssets();

	    InputStream in = am.open(assetPath);
	    
	    // copy the asset into a private file that other apps read through FilesProvider
	    FileOutputStream out = state.openFileOutput("tmp.pdf", Context.MODE_PRIVATE);
	    CoreHelper.copyFile(in, out);
	    in.close();
	    
	    out.flush();
	    out.close();
	    // Reopening the file makes the method throw here if no readable file was written.
	    state.openFileInput("tmp.pdf").close();
	    
	    return FilesProvider.getUri("tmp.pdf");

	}
	
	public static String getXMLStringFromAssets(String path) throws IOException {
		AssetManager am = state.getAssets();

	    InputStream in = am.open(path);
	    return CoreHelper.convertStreamToString(in);
	}
	
	/**
	 * Any failure is swallowed and the states parsed so far are returned, so a missing asset gives
	 * an empty list, never an exception.
	 */
	public static ArrayList<USState> getStates() {
		ArrayList<USState> res = new ArrayList<USState>();
		
		try {
			String xml = getXMLStringFromAssets("Counties/statesList.xml");
			
			TBXML tbxml = new TBXML(xml);
			TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
			if (xroot != null) {
				TBXML.TBXMLElement xElement = tbxml.childElement("name", xroot);
				while (xElement != null) {
					String  name     = tbxml.textForElement(xElement);
					String  id        = tbxml.valueOfAttributeForElement("id", xElement);
					
					USState usState = new USState(name, id);
					res.add(usState);
					
					// get next
					xElement = tbxml.nextSibling("name", xElement);
				}
			}
		} catch (Exception e) {
			
		}
		
		return res;
	}
	
	public static CharSequence[] getCounties(String stateId) {
		ArrayList<String> res = new ArrayList<String>();
		
		try {
			// The state id is the file name: id "TX" reads Counties/TX.xml.
			String xml = getXMLStringFromAssets("Counties/" + stateId + ".xml");
			
			TBXML tbxml = new TBXML(xml);
			TBXML.TBXMLElement xroot = tbxml.rootXMLElement();
			if (xroot != null) {
				TBXML.TBXMLElement xElement = tbxml.childElement("county", xroot);
				while (xElement != null) {
					String  name     = tbxml.textForElement(xElement);
					res.add(name);
					
					// get next
					xElement = tbxml.nextSibling("county", xElement);
				}
			}
		} catch (Exception e) {
			
		}
		
		// Empty, never null, when the file is missing or has no county elements.
		return res.toArray(new CharSequence[res.size()]);
	}
}
