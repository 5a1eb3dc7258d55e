/*
 * Supplies the count, items, ids and row views that DataSourceAdapter forwards to a list.
 */
package dradazo.itaffy.me.dradazo.datasource;

import android.view.View;

public interface ListDataSource {
	public int getCount();
	public Object getItem(int position);
	public long getItemId(int position);
	public View getView(int position);
}
