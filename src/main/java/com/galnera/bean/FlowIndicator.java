/*
 * Contract for a ViewFlow indicator: it receives its flow, scroll offsets and view-switch
 * callbacks.
 */
package com.galnera.bean;

import com.elvinex.widget.ViewFlow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

}
