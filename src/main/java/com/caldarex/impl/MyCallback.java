package com.caldarex.impl;

/**
 * Told when the user has sought or played/paused from the controller bar.
 */
public interface MyCallback
{
	void sendMsg(String msg);
}
