/*
 * Fills a list with VoiceModel lines, showing each line's text in either the left or the right
 * TextView depending on its type. setList must be called before the adapter is asked for its
 * count, because getCount reads the list directly. The adapter keeps the caller's list reference,
 * so edits to that list show up on the next redraw.
 */
package com.quaralia.app.widget.voice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.widget.voice.bean.VoiceModel;

import java.util.List;

public class VoiceAdapter extends BaseAdapter {
	private Context con;
	private List<VoiceModel> mlist;

	public VoiceAdapter(Context con) {
		this.con = con;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created once per inflated row and kept in the view's tag, so recycled rows
		// skip findViewById.
		ViewHodler h;
		LayoutInflater l = LayoutInflater.from(this.con);
		if (convertView == null) {
			h = new ViewHodler();
			convertView = l.inflate(R.layout.adapter_item_voice, null);
			h.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
			h.tv_left = (TextView) convertView.findViewById(R.id.tv_left);
			convertView.setTag(h);
		} else {
			h = (ViewHodler) convertView.getTag();
		}
		VoiceModel m = mlist.get(position);
		// Only the exact string "left" picks the left side; any other type goes right, and a null
		// type throws here.
		if (m.type.equals("left")) {
			h.tv_left.setText(m.str);
			// Both visibilities are set every time because a recycled row may still show the other
			// side from its earlier use.
			h.tv_left.setVisibility(View.VISIBLE);
			h.tv_right.setVisibility(View.GONE);
		} else {
			h.tv_right.setText(m.str);
			h.tv_right.setVisibility(View.VISIBLE);
			h.tv_left.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHodler {
		TextView tv_left;
		TextView tv_right;
	}

	public void setList(List<VoiceModel> list) {
		mlist = list;
	}
}
