/*
 * Base for the hub-backed queue adapters: listener, lifecycle and receive-flag hooks do nothing
 * and isOpen returns false, so subclasses override only what they need.
 */
package com.altaza.gateway.sms.queue;

import com.altaza.protocol.IDataPackage;
import com.techcenter.msgqueue.IMsgListener;
import com.techcenter.msgqueue.IMsgQueue;

public abstract class AbstractPerisistentQueueAdapter implements IMsgQueue<IDataPackage> {

	@Override
	public void setListener(IMsgListener ltn) {

	}
	
	
	@Override
	public boolean isOpen() {
		return false;
	}
	
	@Override
	public void init(){
		
	}
	
	@Override
	public void destroy(){
		
	}



	@Override
	public void setReceiveFlag(boolean receiveFlag) {
		
	}

}
