/*
 * Shows a caller-supplied list of documents and folders as rows with a name, an optional
 * description, an icon and a status overlay. Folders get a file count and, when some files need
 * updating, an update count and overlay; plain documents get an overlay chosen from their
 * DocumentState. Because rows are recycled, each branch sets the visibility of every optional view
 * it touches, so a row never keeps labels or overlays from the item it showed before.
 */
package de.cyrirex.medstar.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.cyrirex.medstar.R;
import de.cyrirex.medstar.domains.DocumentObject;
import de.cyrirex.medstar.domains.FolderObject;
import de.cyrirex.medstar.enums.DocumentState;
import de.cyrirex.medstar.utils.ViewHelper;
import de.cyrirex.medstar.views.CellWithSubtitle;

import java.util.ArrayList;

public class DocumentsAdapter extends BaseAdapter {
	
	/**
	 * The constructor stores the caller's list reference, so changes the caller makes to that list
	 * show up here once the list view refreshes.
	 */
	private ArrayList<DocumentObject> data;
	private LayoutInflater inflater = null;
	
	public DocumentsAdapter(Activity a, ArrayList<DocumentObject> data) {
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		CellWithSubtitle cell = null;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.doc_item, null);
			cell = new CellWithSubtitle();
			cell.detailTextLabel = (TextView) vi.findViewById(R.id.tvdDesc);
			cell.textLabel = (TextView) vi.findViewById(R.id.tvdName);	
			cell.amountTextLabel = (TextView) vi.findViewById(R.id.tvAmount);
			cell.updateTextLabel = (TextView) vi.findViewById(R.id.tvUpdate);
			cell.image = (ImageView)vi.findViewById(R.id.ivDocument);
			cell.overImage = (ImageView)vi.findViewById(R.id.ivOver);
			vi.setTag(cell);
		} else {
			cell = (CellWithSubtitle) vi.getTag();
		}
		DocumentObject o = data.get(position);
		if (o != null) {
			cell.textLabel.setText(o.getName());
			cell.detailTextLabel.setText(o.getDescription());
			// Folder rows are told apart from document rows by runtime type, so a FolderObject
			// gets the folder icon and counters rather than the document state overlay.
			if(o instanceof FolderObject){
				ViewHelper.setImage(cell.image, "folder");
				FolderObject f = (FolderObject)o;
				cell.amountTextLabel.setVisibility(View.VISIBLE);
				cell.amountTextLabel.setText(f.amountOfFiles());
				// The update label and overlay appear only for a positive count; zero or a
				// negative value hides both.
				if(f.getFilesToUpdate() > 0){
					cell.updateTextLabel.setText(f.amountOfFilesToUpdate());
					cell.updateTextLabel.setVisibility(View.VISIBLE);
					cell.overImage.setVisibility(View.VISIBLE);
					ViewHelper.setImage(cell.overImage, "av_update_need");
				}else{
					// Both views are hidden explicitly because a recycled row may still show them
					// from an earlier folder that had pending updates.
					cell.updateTextLabel.setVisibility(View.GONE);
					cell.overImage.setVisibility(View.GONE);
				}
			}
			else{
				// Folder-only labels are hidden here since the recycled row may have been a folder
				// row before.
				cell.amountTextLabel.setVisibility(View.GONE);
				cell.updateTextLabel.setVisibility(View.GONE);
				ViewHelper.setImage(cell.image, "pdfdoc");

				// Each known state picks one overlay image; Normal and any state not listed here
				// hide the overlay.
				switch (o.getState()){
					case Normal:
							cell.overImage.setVisibility(View.GONE);
						break;
					case NeedUpdate:
							cell.overImage.setVisibility(View.VISIBLE);
							ViewHelper.setImage(cell.overImage, "av_update_need");
						break;
					case NotExist:
							cell.overImage.setVisibility(View.VISIBLE);
							ViewHelper.setImage(cell.overImage, "av_not_exists");
						break;
					case NotAvailable:
							cell.overImage.setVisibility(View.VISIBLE);
							ViewHelper.setImage(cell.overImage, "av_not_available");
						break;
					default:
							cell.overImage.setVisibility(View.GONE);
				}
			}
			// An empty description collapses the detail label so the name row takes less height;
			// getDescription must not return null here, or length() throws.
			if(o.getDescription().length() > 0){
				cell.detailTextLabel.setVisibility(View.VISIBLE);
			}
			else{
				cell.detailTextLabel.setVisibility(View.GONE);
			}
		}
		return vi;
	}
}
