/*
 * Stand-in: a small working replacement for the maker's client library (com.techcenter.client),
 * which cannot be had. Written from its callers (gateway-cbip).
 */
package com.techcenter.client.engine;

import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.cbip20.CbipCommand;
import com.altaza.protocol.common.Standard_Head;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CBIP 编解码: frames by the 4-byte Total_Length and decodes each frame into its packet class
 * (CbipCommand.newPackage); encodes any IDataPackage. Used by the engine and the node stand-in.
 */
public class CbipCodecFactory implements ProtocolCodecFactory {

	private static final Logger logger = LoggerFactory.getLogger(CbipCodecFactory.class);

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			IDataPackage pkg = (IDataPackage) message;
			ByteBuffer buf = ByteBuffer.allocate(pkg.getPackageLength());
			pkg.writePackage(buf);
			buf.flip();
			out.write(IoBuffer.wrap(buf));
		}
	};

	private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			if (in.remaining() < 4) {
				return false;
			}
			int length = in.getInt(in.position());
			if (length < Standard_Head.HEAD_LENGTH) {
				throw new ProtocolDecoderException("invalid CBIP packet length: " + length);
			}
			if (in.remaining() < length) {
				return false;
			}
			byte[] b = new byte[length];
			in.get(b);
			ByteBuffer buf = ByteBuffer.wrap(b);
			Standard_Head pkg = CbipCommand.newPackage(buf.getInt(4));
			if (pkg == null) {
				if (logger.isWarnEnabled()) {
					logger.warn("未知的CBIP命令字: 0x{}", Integer.toHexString(buf.getInt(4)));
				}
				return true;
			}
			pkg.readPackage(buf);
			out.write(pkg);
			return true;
		}
	};

	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
