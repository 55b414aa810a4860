/*
 * Splits the inbound byte stream into whole frames whose first 4 bytes give the total frame
 * length, header included. Each frame is passed on as its own buffer with that header kept.
 * Returning false makes MINA's cumulative decoder keep the bytes and wait for more; returning true
 * after one frame lets it call again on what is left.
 */
package com.altaza.gateway.sms.codec;

import com.altaza.gateway.sms.MsgSendUtil;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GatewayCumulativeProtocolDecoder extends CumulativeProtocolDecoder {

	Logger logger = LoggerFactory.getLogger(this.getClass());
	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		int pos = in.position();
		int limit = in.limit();
		int remaining = in.remaining();
		try{
			// Too few bytes to read the length, so wait for more.
			if (remaining < 4) {
				in.position(pos);
				in.limit(limit);
				return false; 
			}
	
			int smsLength = in.getInt();
			if(logger.isDebugEnabled()){
				logger.debug(MsgSendUtil.toString1(in));
				logger.debug("cumulative length:{}",smsLength);
			}
			
			// A length below 4 cannot cover its own header, so the whole buffer is skipped and the
			// session gets a decoder error.
			if (smsLength < 4) {
				in.position(limit);
				throw new ProtocolDecoderException("invalid message length: " + smsLength);
			}
			
			// remaining was taken before the 4-byte read, so it compares directly with the full
			// frame length.
			if (remaining < smsLength || smsLength == 0 ) {
				in.position(pos);
				in.limit(limit);
				return false;
			}
			
	
			// Example: a length of 12 reads the 8 body bytes and emits a 12-byte buffer starting
			// with the int 12.
			byte[] b = new byte[smsLength-4];
			in.get(b);
			IoBuffer buf = IoBuffer.allocate(smsLength);
			buf.putInt(smsLength);
			buf.put(b);
			buf.flip();
			out.write(buf);
		}catch(ProtocolDecoderException e){
			throw e;
		}catch(Exception e){
			if(logger.isErrorEnabled()){
				logger.error(e.getMessage(),e);
			}
			in.position(pos);
			in.limit(limit);
			return false;
		}
 
		return true; 
	} 
}
