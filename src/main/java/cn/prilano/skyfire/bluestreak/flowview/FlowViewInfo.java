/*
 * Describes one pager page as either a layout resource or a ready View. Each setFlowView overload
 * sets the type and clears the other source, so the last call wins.
 */
package cn.prilano.skyfire.bluestreak.flowview;

import android.view.View;

public class FlowViewInfo {
	private int _res;
	private View _view;
	/**
	 * Stays null until a setFlowView overload runs, and until then the adapter creates no page.
	 */
	private FlowViewShowTypes _type;
	private int _id;
	
	public enum FlowViewShowTypes{
		RESOURCE_FLOW,VIEW_FLOW
	}
	
	public int getFlowViewRes() {
		return _res;
	}

	public void setFlowView(int res) {
		this._res = res;
		this._type=FlowViewShowTypes.RESOURCE_FLOW;
		this._view=null;
	}

	public View getFlowView() {
		return _view;
	}

	public void setFlowView(View view) {
		this._view = view;
		this._type=FlowViewShowTypes.VIEW_FLOW;
		this._res=0;
	}

	public FlowViewShowTypes getFlowViewType(){
		return this._type;
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}
	
	
}
