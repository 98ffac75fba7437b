/*
 * Lists US states as checkable rows for choosing one state, backed by a list cached on the MedStar
 * application object. The constructor loads the states from the assets once, when the application
 * has none yet, so later adapters reuse the same list; each row shows a state's name through a
 * ViewHolder kept in the row's tag.
 */
package de.cyrirex.medstar.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.domains.USState;
import de.cyrirex.medstar.utils.AssetsHelper;

public class USStateAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	private MedStar ms;

	public USStateAdapter(Activity a) {
		this.activity = a;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ms = (MedStar) a.getApplication();
		// States are loaded from the assets only when the application holds none, so the list is
		// built once and shared by every adapter created afterwards.
		if (ms.getStates() == null)
			ms.setStates(AssetsHelper.getStates());

	}

	@Override
	public int getCount() {
		return ms.getStates().size();
	}

	@Override
	public Object getItem(int position) {
		return ms.getStates().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder myViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.state_lv_item, null);
			myViewHolder = new ViewHolder();
			myViewHolder.state_name = (CheckedTextView) convertView
					.findViewById(R.id.state_name);
			convertView.setTag(myViewHolder);
		} else {
			myViewHolder = (ViewHolder) convertView.getTag();
		}
		USState state = ms.getStates().get(position);
		// There is no null check, so a null entry in the states list throws here.
		myViewHolder.state_name.setText(state.getName());
		return convertView;
	}

	class ViewHolder {
		CheckedTextView state_name;
	}
}
