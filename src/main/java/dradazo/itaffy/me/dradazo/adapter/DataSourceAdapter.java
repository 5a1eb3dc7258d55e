/*
 * Adapts a ListDataSource to Android's BaseAdapter so a list view can show it. Each method
 * forwards to the data source. When no source is set, the adapter reports an empty list: count 0,
 * id 0, and null items and views.
 */
package dradazo.itaffy.me.dradazo.adapter;

import dradazo.itaffy.me.dradazo.datasource.ListDataSource;
import dradazo.itaffy.me.dradazo.gui.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class DataSourceAdapter extends BaseAdapter{
	
	public ListDataSource dataSource;
	public BaseActivity activity;

	public DataSourceAdapter(BaseActivity activity, ListDataSource dataSource){
		this.activity = activity;
		this.dataSource = dataSource;
	}
	
	@Override
	public int getCount() {
		if(dataSource != null){
			return dataSource.getCount();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(dataSource != null){
			return dataSource.getItem(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if(dataSource != null){
			return dataSource.getItemId(position);
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(dataSource != null){
			// convertView and parent are ignored, so every row view comes straight from the data
			// source with no view recycling.
			return dataSource.getView(position);
		}
		return null;
	}

}
