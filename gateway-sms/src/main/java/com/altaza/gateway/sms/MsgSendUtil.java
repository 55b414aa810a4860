/*
 * Sends protocol packages on MINA sessions. sessionWrite serializes a package into a buffer of its
 * declared length and writes it, optionally waiting for the write to finish. sessionWrite1 writes
 * the package object itself, sessionWriteNull serializes without writing, and toString1 formats a
 * buffer for logging.
 */
package com.altaza.gateway.sms;

import com.altaza.protocol.IDataPackage;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发送工具类
 * 
 */
public class MsgSendUtil {
    static Logger log = LoggerFactory.getLogger(MsgSendUtil.class);

    /**
     * 发送消息
     * 
     * @param session
     * @param ch
     * @return
     * @throws Exception
     */
    public static boolean sessionWrite(IoSession session, IDataPackage ch, boolean isJoin) throws Exception {
        boolean flag = false;
        // The session's gateway config, when present under its attribute key, supplies the logger
        // used to dump the outgoing package at debug level.
        GatewayConfig gwconfig = (GatewayConfig) session.getAttribute(Constant.GWCONFIG);
        if (gwconfig != null && gwconfig.logger.isDebugEnabled() == true) {
            gwconfig.logger.debug(ch.toString());
        }
        ByteBuffer buf = null;
        try {
            buf = ByteBuffer.allocate(ch.getPackageLength());
            ch.writePackage(buf);
            // flip sets the limit to the bytes written and the position to zero, so the wrapped
            // buffer carries exactly the package.
            buf.flip();
            IoBuffer ioBuf = IoBuffer.wrap(buf);
            WriteFuture wf = session.write(ioBuf);
            // With isJoin the call blocks until the write completes and returns whether it
            // succeeded; without it, true only means the write was queued.
            if (isJoin) {
                wf.awaitUninterruptibly();
                flag = wf.isWritten();
            } else {
                flag = true;
            }
        } catch (Exception e) {
            // 发送失败则记录日志并返回false
            if (log.isErrorEnabled())
                log.error(e.getMessage(), e);
            flag = false;
        }
        return flag;
    }

    /**
     * 发送消息 空发送
     * 
     * @param session
     * @param ch
     * @return
     * @throws Exception
     */
    public static boolean sessionWriteNull(IoSession session, IDataPackage ch, boolean isJoin) throws Exception {
        boolean flag = false;
        int swm = session.getScheduledWriteMessages();
        // More than 100 queued writes on the session returns false before any work is done.
        if (swm > 100)
            return flag;
        ByteBuffer buf = ByteBuffer.allocate(ch.getPackageLength());
        ch.writePackage(buf);
        buf.flip();
        IoBuffer.wrap(buf);
        flag = true;
        return flag;
    }

    /**
     * 直接写出数据包对象
     * 
     * @param session
     * @param ch
     * @param isJoin
     * @return
     * @throws Exception
     */
    public static boolean sessionWrite1(IoSession session, IDataPackage ch, boolean isJoin) throws Exception {
        boolean flag = false;
        // No serialization here: the package object itself is queued, and isJoin has the same
        // meaning as in sessionWrite.
        WriteFuture wf = session.write(ch);
        if (isJoin) {
            wf.awaitUninterruptibly();
            flag = wf.isWritten();
        } else {
            flag = true;
        }
        return flag;
    }

    public static String toString1(IoBuffer iobuf) {
        StringBuilder buf = new StringBuilder();
        buf.append("[pos=");
        buf.append(iobuf.position());
        buf.append(" lim=");
        buf.append(iobuf.limit());
        buf.append(" cap=");
        buf.append(iobuf.capacity());
        buf.append(": ");
        buf.append(iobuf.getHexDump(iobuf.limit()));

        buf.append(']');
        return buf.toString();
    }
}
