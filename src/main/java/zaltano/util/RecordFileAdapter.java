/*
 * List adapter that shows each RecordFile as one TextView holding its start time; the layout
 * passed to the constructor must have a TextView as its root, or the cast fails.
 */
package zaltano.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class RecordFileAdapter extends ArrayAdapter<RecordFile> {

	private int layoutResId;
	public RecordFileAdapter(Context context, int resource,
			List<RecordFile> objects) {
		super(context, resource, objects);
		layoutResId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RecordFile rf = getItem(position);
		TextView textView;
		// A recycled row is reused when one is given; otherwise a new one is inflated with a null
		// parent, which leaves out the parent's layout params.
		if(convertView==null){
			textView = (TextView) LayoutInflater.from(getContext()).inflate(layoutResId, null);
		}else{
			textView = (TextView)convertView;
		}
		textView.setText(rf.getStartTime());
		return textView;
	}

}
