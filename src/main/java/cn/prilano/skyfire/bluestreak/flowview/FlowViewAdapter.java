/*
 * Builds pager pages from a list of FlowViewInfo entries, either by inflating a layout resource or
 * by reusing a supplied View, and gives each page an optional title from a parallel string list.
 * The page count follows the item list alone, so there can be fewer or more titles than pages.
 */
package cn.prilano.skyfire.bluestreak.flowview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

public class FlowViewAdapter extends PagerAdapter {

	private ArrayList<FlowViewInfo> _items;
	private Context _ctx;
	private ArrayList<String> _title;
	private LayoutInflater _inflater;
	
	
	public FlowViewAdapter(Context ctx){
		this._ctx=ctx;
		this._items=new ArrayList<FlowViewInfo>();
		this._title=new ArrayList<String>();
		_inflater=LayoutInflater.from(_ctx);
	}
	
	public void setItems(ArrayList<FlowViewInfo> items) {
		this._items = items;
	}

	public ArrayList<FlowViewInfo> getItems() {
		return this._items;
	}

	public void setTitle(ArrayList<String> title) {
		this._title = title;
	}
	
	public ArrayList<String> getTitle(){
		return this._title;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String t="";
		// A position with no title yields an empty string: three items with two titles leave the
		// third tab blank.
		if(position>=0&&position<_title.size()){
			t=_title.get(position);
		}
		return t;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ViewPager vp=(ViewPager)container;
		View v=null;
		if(position>=0&&position<_items.size()){
			FlowViewInfo info=_items.get(position);
			if(info.getFlowViewType()==FlowViewInfo.FlowViewShowTypes.RESOURCE_FLOW){
				// Inflated with no parent, so a fresh View is made each time the pager creates
				// this page.
				v=_inflater.inflate(info.getFlowViewRes(), null);
			}else if(info.getFlowViewType()==FlowViewInfo.FlowViewShowTypes.VIEW_FLOW){
				// The stored View itself is added to the pager, not a copy.
				v=info.getFlowView();
			}
			if(v!=null){
				// An id of 0 keeps whatever id the page's view already has.
				if(info.getId()!=0){
					v.setId(info.getId());
				}
				vp.addView(v);
			}
		}
		return v;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

}
