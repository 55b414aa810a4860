/*
 * Supplies MINA with the gateway codec pair: a length-prefixed frame decoder and a pass-through
 * encoder, with a new instance of each on every request.
 */
package com.altaza.gateway.sms.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class CumulativeProtocolCodecFactory implements ProtocolCodecFactory {

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return new GatewayCumulativeProtocolDecoder();
	}
 
 
	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return new GatewayCumulativeProtocolEncoder();
	}

}
