/*
 * Worker run on its own thread, stopped through destroy, polled through checkSession.
 */
package com.altaza.gateway.sms;

public interface ISessionFlag extends Runnable {
	
	public void destroy();

	public boolean checkSession(); 
}
