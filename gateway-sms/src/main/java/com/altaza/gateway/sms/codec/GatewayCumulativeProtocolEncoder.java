/*
 * Hands each outgoing message to the next filter unchanged, so no encoding happens here. It keeps
 * no per-session state, which is why dispose is empty.
 */
package com.altaza.gateway.sms.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class GatewayCumulativeProtocolEncoder implements ProtocolEncoder {

	@Override
	public void encode(IoSession session, Object message,ProtocolEncoderOutput out) throws Exception {
		out.write(message);
	}

	@Override
	public void dispose(IoSession session) throws Exception {

	}

}
