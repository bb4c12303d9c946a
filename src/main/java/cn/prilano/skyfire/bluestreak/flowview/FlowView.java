/*
 * Hosts a ViewPager as the first child of a vertical LinearLayout and passes page selection, page
 * lookup and the adapter on to it. setAdapter hands a FlowViewAdapter straight to the pager, and
 * setShowTab can add a PagerTabStrip inside the pager that shows the adapter's page titles. The
 * page-change callbacks do nothing, and the Handler callback leaves every message unhandled.
 */
package cn.prilano.skyfire.bluestreak.flowview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FlowView extends LinearLayout implements ViewPager.OnPageChangeListener,Handler.Callback {
	private ViewPager _vp;
	
	private FlowViewAdapter _adapter;
	private Context _ctx;
	private boolean _showTab;
	
	public FlowView(Context context) {
		this(context,null);
	}
	
	public FlowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FlowView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs);
		this._ctx=context;

		this.setOrientation(LinearLayout.VERTICAL);
		_vp=new ViewPager(context);
		_vp.setOnPageChangeListener(this);
		this.addView(_vp);
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
	
	public void setCurrentPage(int index){
		_vp.setCurrentItem(index);
	}
	
	public View getPage(int index){
		return _vp.getChildAt(index);
	}
	
	public void setAdapter(FlowViewAdapter adapter){
		this._adapter=adapter;
		_vp.setAdapter(_adapter);
	}
	
	public FlowViewAdapter getAdapter(){
		return this._adapter;
	}

	public boolean isShowTab() {
		return _showTab;
	}

	public void setShowTab(boolean showTab,int showWhere) {
		this._showTab = showTab;
		if(_showTab){
			PagerTabStrip tab=new PagerTabStrip(_ctx);
			ViewPager.LayoutParams lp=new ViewPager.LayoutParams();
			lp.width=ViewPager.LayoutParams.MATCH_PARENT;
			// The strip height is a raw 50 pixels and is not scaled by screen density.
			lp.height=50;
			// showWhere is a Gravity value such as Gravity.TOP or Gravity.BOTTOM, and the pager
			// places the strip along that edge.
			lp.gravity=showWhere;
			tab.setDrawFullUnderline(false);
			// Inserted at index 0 of the pager, which lays it out as a fixed bar beside the pages
			// rather than as a page.
			_vp.addView(tab,0,lp);
		}
	}
}
