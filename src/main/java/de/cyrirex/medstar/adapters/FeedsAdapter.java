/*
 * Shows the application's feed entries as rows with a formatted modification date, a title and an
 * optional description. Each call reads the feed list from the MedStar application object, so
 * count and rows follow its current contents. Recycled rows keep their label references in a small
 * holder class nested in this adapter, stored in the row's tag.
 */
package de.cyrirex.medstar.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.domains.FeedObject;
import de.cyrirex.medstar.utils.DateHelper;

public class FeedsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private MedStar ms;

	public FeedsAdapter(Activity a) {
		// The application must be a MedStar; any other application class makes this cast fail.
		this.ms = (MedStar) a.getApplication();
		inflater = (LayoutInflater) a
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return ms.getFeeds().size();
	}

	@Override
	public Object getItem(int position) {
		return ms.getFeeds().get(position);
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
			vi = inflater.inflate(R.layout.feed_item, null);
			cell = new CellWithSubtitle();
			cell.dateLabel = (TextView) vi.findViewById(R.id.fdDateLabel);
			cell.textLabel = (TextView) vi.findViewById(R.id.fdTextLabel);
			cell.detailTextLabel = (TextView) vi
					.findViewById(R.id.fdDetailTextLabel);
			vi.setTag(cell);
		} else {
			cell = (CellWithSubtitle) vi.getTag();
		}
		FeedObject o = ms.getFeeds().get(position);
		if (o != null) {
			// The modification date is shown with seconds through DateHelper.
			cell.dateLabel.setText(DateHelper.dateToStringWithSeconds(o
					.getModifiedDate()));
			cell.textLabel.setText(o.getTitle());
			cell.detailTextLabel.setText(o.getDescription());
			// An empty description hides the detail label; a null description would throw here.
			if (o.getDescription().length() > 0) {
				cell.detailTextLabel.setVisibility(View.VISIBLE);
			} else {
				cell.detailTextLabel.setVisibility(View.GONE);
			}
		}
		return vi;
	}

	/**
	 * This nested holder only has the three labels a feed row uses and is the CellWithSubtitle
	 * type used in this adapter.
	 */
	private class CellWithSubtitle {

		public TextView dateLabel = null;
		public TextView textLabel = null;
		public TextView detailTextLabel = null;
	}

}
