/*
 * Sets an ImageView's picture by looking up a drawable resource id from its name through
 * reflection on the generated R.drawable class.
 */
package de.cyrirex.medstar.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import de.cyrirex.medstar.R;

import java.lang.reflect.Field;

public class ViewHelper {

	private static final String TAG = "ViewHelper";
	
	public static Context ctx;
	
	/**
	 * Sets image -> from drawable
	 * 
	 * @param imgView - image view to set image 
	 * @param imgName - image name to get from drawable
	 * 
	 * @return image view
	 */
	public static ImageView setImage(ImageView imgView, String imgName) {
		try {
			// The name must match a drawable field exactly; otherwise the error is logged and the
			// view keeps its old image, and it is returned either way.
			Field field = R.drawable.class.getField(imgName);
			int id = field.getInt(null);
			imgView.setImageResource(id);
		} catch (Exception ex) {
			Log.e(ViewHelper.TAG, ex.toString());
		}
		
		return imgView;
	}
	
}
