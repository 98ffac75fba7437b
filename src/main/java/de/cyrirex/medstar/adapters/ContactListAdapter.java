/*
 * Supplies list rows for the application's active contacts, reading the list from the MedStar
 * application object on every call so counts and rows always match its current contents. getView
 * reuses recycled rows through a CellWithSubtitle holder kept in the view tag and fills a title, a
 * detail line and an image from each ContactObject.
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

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.domains.ContactObject;
import de.cyrirex.medstar.utils.ViewHelper;
import de.cyrirex.medstar.views.CellWithSubtitle;

public class ContactListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	private MedStar ms;

	public ContactListAdapter(Activity a) {
		this.activity = a;
		// The hosting activity's application must be a MedStar, otherwise this cast throws
		// ClassCastException when the adapter is built.
		this.ms = (MedStar) a.getApplication();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	

	@Override
	public int getCount() {
		return ms.getActiveContacts().size();
	}

	@Override
	public Object getItem(int position) {
		return ms.getActiveContacts().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes whenever the contact list is
		// reordered or shrinks.
		return position;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {                  
        View vi=convertView;
        CellWithSubtitle cell = null;
        if(convertView==null){
        	vi = inflater.inflate(R.layout.lvi_item, null);
			cell = new CellWithSubtitle();
			cell.textLabel = (TextView) vi.findViewById(R.id.txtLabel); 
			cell.detailTextLabel = (TextView) vi.findViewById(R.id.detailsTxtLabel);
			cell.image = (ImageView) vi.findViewById(R.id.cellImg);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups on
			// later calls.
			vi.setTag(cell);
        }
        else{  
            cell = (CellWithSubtitle) vi.getTag();
        }
        ContactObject o = ms.getActiveContacts().get(position);
        // A null entry leaves the row's views as they were, including any text from the item the
        // row showed before.
        if(o != null){
        	cell.textLabel.setText(o.getText());
        	cell.detailTextLabel.setText(o.getDetailText());
        	ViewHelper.setImage(cell.image, o.getImg());
        }
        return vi;
    }
	
}
