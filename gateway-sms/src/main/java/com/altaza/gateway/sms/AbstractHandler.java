/*
 * Base MINA handler for one outbound gateway link that logs lifecycle events through the gateway
 * config's logger and drives login and teardown. On open it waits for the per-connection parameter
 * object stored under Constant.PARAM, marks the socket up, writes the protocol-specific connect
 * package from getConnect, and calls disconnected if the write fails. On close it drains the
 * parameter's ControlWindow, reports each pending submit as failed to the bus, then detaches the
 * session attributes and stops the sender. setGwconfig must run before any callback, because
 * almost every callback dereferences gwconfig.
 */
package com.altaza.gateway.sms;

import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.ISubmit;

import java.util.Map;

import org.apache.mina.core.buffer.AbstractIoBuffer;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractHandler implements IGWHandler{

	private static final Logger log = LoggerFactory.getLogger(AbstractHandler.class);
	protected IoSession session = null;
	protected  GatewayConfig gwconfig;
	/**
	 * Session attribute key; sessionOpened stores the current millis under it just before the
	 * connect package is written, so the activity timer starts at login.
	 */
	protected static String ACTIVE_TEST_RESP_UPDATE = "ACTIVE_TEST_RESP_UPDATE";

	public IoSession getSession() {
		return session;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		if (this.gwconfig.getLogger().isDebugEnabled()) {
			this.gwconfig.getLogger().debug("session Created, 网关ID={}",this.gwconfig.getGatewayID());
		}
	}

	protected abstract IDataPackage getConnect(IParameter param);

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		if (this.gwconfig.getLogger().isDebugEnabled()) {
			this.gwconfig.getLogger().debug("session Opened, 网关ID={}",this.gwconfig.getGatewayID());
		}
		// Polls every 100 ms with no timeout, so this callback thread blocks until another party
		// attaches the parameter to the session.
		IParameter param = (IParameter) session.getAttribute(Constant.PARAM);
		// wait until the parameter has been attached to the session
		while (param ==null) {
			Thread.sleep(100);
			param = (IParameter) session.getAttribute(Constant.PARAM);
		}
		if (param == null) {
			throw new RuntimeException("param is null, 网关ID="+this.gwconfig.getGatewayID()); //$NON-NLS-1$
		}
		// Marks the socket half of the link as up; sending also needs the connect flag, which this
		// class never sets.
		param.setSocketFlag(true);
		IDataPackage cc = getConnect(param);

		if (this.gwconfig.getLogger().isDebugEnabled()) {
			this.gwconfig.getLogger().debug("发送connect, 网关ID={}",this.gwconfig.getGatewayID()); //$NON-NLS-1$
		}
		session.setAttribute(ACTIVE_TEST_RESP_UPDATE,System.currentTimeMillis());
		// If the write reports failure, the link is torn down at once instead of waiting for a
		// response.
		if (!MsgSendUtil.sessionWrite(session, cc,true)) {
			this.disconnected();
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		if (this.gwconfig.getLogger().isDebugEnabled()) {
			if (this.gwconfig.logger.isDebugEnabled()) {
				String msgString;
				// toString can throw for a buffer message; a buffer then gets a description built
				// from its kind, position, limit and capacity.
				try {
					msgString = message.toString();
				} catch (Exception e) {
					if(message instanceof AbstractIoBuffer){
						AbstractIoBuffer messageBuffer=(AbstractIoBuffer)message;
						StringBuilder buf = new StringBuilder();
						if(messageBuffer.isDirect()){
							buf.append("DirectBuffer");
						}
						else{
							buf.append("HeapBuffer");
						}
						buf.append("[pos=");
						buf.append(messageBuffer.position());
						buf.append(" lim=");
						buf.append(messageBuffer.limit());
						buf.append(" cap=");
						buf.append(messageBuffer.capacity());
						buf.append(": ");
						buf.append(e.getMessage());
						buf.append(']');
						msgString= buf.toString();
					}
					else{
						// For any other message type the failure is logged as an error, and the
						// debug line carries an empty text.
						this.gwconfig.logger.error("messageSent error:"+e.getMessage());
						msgString="";
					}
				}
				this.gwconfig.logger.debug("messageSent "+ msgString);
			}
		}
	}

	/**
	 * 接收消息
	 *
	 */
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		if (this.gwconfig.getLogger().isDebugEnabled()) {
			this.gwconfig.logger.debug("messageReceive {}", message);
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		// Reads the config from the session attribute, not the field, because the attributes are
		// removed below and a second close must find nothing to do.
		GatewayConfig gwconfig = (GatewayConfig) session	.getAttribute(Constant.GWCONFIG);
		IParameter param = (IParameter) session	.getAttribute(Constant.PARAM);

		// Cleanup runs only while both attributes are still attached; once they are removed, a
		// later close is a no-op.
		if (gwconfig != null && param != null) {
			// Each drain removes every pending entry. The loop repeats after 500 ms until a drain
			// comes back empty, which also catches entries added concurrently during cleanup.
			Map<Long,IDataPackage> map = param.getControlWindow().stopControlWindow();
			while(map!=null && map.size()>0){
				for (Map.Entry<Long, IDataPackage> entry : map.entrySet()) {
					// The cast assumes every window entry is an ISubmit; the response status is
					// set to -13 before reporting.
					ISubmit submit = (ISubmit) entry.getValue();
					submit.setRespStatus((byte) -13);

					if (gwconfig.getLogger().isWarnEnabled()) {
						gwconfig.getLogger().warn("滑动窗口清理, {}; {}",gwconfig.getGatewayID(),
								submit.toDataString());
					}
					// The window key becomes the message id, for example sequence 42 gives "42".
					submit.setMsgID(entry.getKey()+"");
					// Unlike the protected wrapper below, this direct call lets an exception
					// escape sessionClosed and skip the attribute removal.
					ExceptionHandleUtil.submitFail2Bus(submit, gwconfig);
				}
				if(gwconfig.getLogger().isInfoEnabled()){
					gwconfig.getLogger().info("清理滑动窗口的数据个数为：{}，网关ID: {}", map.size(),gwconfig.getGatewayID());
				}
				if (gwconfig.getLogger().isWarnEnabled()) {
					gwconfig.getLogger().warn("sessionClosed, 网关ID: {}",gwconfig.getGatewayID());
				}
				Thread.sleep(500);
				map = param.getControlWindow().stopControlWindow();
			}
			try {
				session.removeAttribute(Constant.PARAM);
				session.removeAttribute(Constant.GWCONFIG);
				SubmitSender s = (SubmitSender) session
						.removeAttribute(Constant.SEND);
				if (s != null)
					s.setRunFlag(false);
			} catch (Exception ex) {
				if (gwconfig.getLogger().isErrorEnabled()) {
					gwconfig.getLogger().error("网关ID:" + gwconfig.getGatewayID(), ex);
				}
			}
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		// The finally block closes the session and signals disconnection even when logging itself
		// throws. One exact message text is logged without its stack trace.
		try{
			if (this.gwconfig.getLogger().isWarnEnabled()) {
				if("远程主机强迫关闭了一个现有的连接。".equals(cause.getMessage())){
					this.gwconfig.getLogger().warn(cause.getMessage());
				}
				else{
					this.gwconfig.getLogger().warn(cause.getMessage(), cause);
				}
			}
		} catch(Exception e){
			try{
				this.gwconfig.getLogger().error(e.getMessage(), e);
			} catch(Exception ex){
				// ignored
			}
		} finally{
			// close(false) lets MINA flush queued writes before the session closes.
			session.close(false);
			this.disconnected();
		}
	}

	@Override
	public boolean acceptor() throws Exception {

		// Always false, marking this handler as the connecting side rather than a listener.
		return false;
	}

	protected void submitFail2Bus(IDataPackage submit, GatewayConfig gatewayConfig){
		// Catches every Throwable and only logs it, so a failed bus notice never interrupts the
		// caller.
		try {
			// send message fail notice to MT bus
			ExceptionHandleUtil.submitFail2Bus(submit, gatewayConfig);
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		}
	}


	@Override
	public void setGwconfig(GatewayConfig gwconfig) {
		this.gwconfig = gwconfig;

	}
}
