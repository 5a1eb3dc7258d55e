/*
 * Supplies a paged view's page count, page views and text map, and receives previous, next and
 * control-click events.
 */
package dradazo.itaffy.me.dradazo.datasource;

import android.view.View;

import java.util.Map;

public interface PageDataSource {
	public int maxPagesDS();
	public View pageViewDS(int pageIndex);
	public Map<String, String> viewTextDS();
	public void onPrePageEvent();
	public void onNextPageEvent();
	public void onPageContrlClickEvent(View view);
}
