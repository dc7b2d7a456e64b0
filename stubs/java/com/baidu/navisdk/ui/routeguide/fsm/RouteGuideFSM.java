/*
 * Stand-in for the Baidu navigation SDK's route-guide state machine: no route guidance runs here,
 * so it keeps the events it is run with, in order, for the host to act on.
 */
package com.baidu.navisdk.ui.routeguide.fsm;

import java.util.ArrayList;
import java.util.List;

public class RouteGuideFSM {

	private static final RouteGuideFSM instance = new RouteGuideFSM();
	public final List<String> events = new ArrayList<String>();

	public static RouteGuideFSM getInstance() {
		return instance;
	}

	public void run(String event) {
		events.add(event);
	}
}
