/*
 * Holds public references to one cell's two image views, four text views and an int tag, with no
 * behavior.
 */
package de.cyrirex.medstar.views;

import android.widget.ImageView;
import android.widget.TextView;

public class CellWithSubtitle {
	public ImageView image;
	public ImageView overImage;
	public TextView textLabel;
	public TextView detailTextLabel;
	public TextView amountTextLabel;
	public TextView updateTextLabel;
	public int tag;
}
