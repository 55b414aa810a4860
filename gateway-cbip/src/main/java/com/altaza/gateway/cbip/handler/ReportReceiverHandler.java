/*
 * Receives status-report packets from a MINA session, converts each one to a persistent Report and
 * hands it to the hub. handleMessage picks one of three injected adapters by packet type.
 * Standard_Report and CbipReport go through adapter and are acknowledged with a status-0 response.
 * Standard_Report_Old goes through oldadapter and Standard_Inner_Report through inneradapter, with
 * no response. The converted report is then stamped with the current gateway SID, counted by
 * status in dataGather and entered into the hub.
 */
package com.altaza.gateway.cbip.handler;

import com.altaza.adapter.IProtocolAdapter;
import com.altaza.base.IHub;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.SID;
import com.altaza.gateway.sms.IDataGather;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.cbip10.Standard_Inner_Report;
import com.altaza.protocol.cbip10.Standard_Report;
import com.altaza.protocol.cbip10.Standard_Report_Old;
import com.altaza.protocol.cbip10.Standard_Report_Resp;
import com.altaza.protocol.cbip20.CbipReport;
import com.altaza.protocol.cbip20.CbipReportResp;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.handler.demux.MessageHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportReceiverHandler implements MessageHandler<IDataPackage>
{
	private static final Logger logger = LoggerFactory.getLogger(ReportReceiverHandler.class);
    private IProtocolAdapter<IDataPackage, Report> adapter = null;
    private IProtocolAdapter<IDataPackage, Report>  oldadapter = null;
    private IProtocolAdapter<IDataPackage, Report> inneradapter = null;
    private IHub hub = null;
	private SID sid=null;
	private IDataGather dataGather;

	@Override
	public void handleMessage(IoSession session, IDataPackage message) throws Exception {
		Report rpt = null;
		if (message instanceof Standard_Report || message instanceof CbipReport) {
			//该可能的报告是发送状态的报告
			rpt = getAdapter().toPersistent(message);
			if (message instanceof Standard_Report) {
				// 发送状态报告回包
				Standard_Report_Resp resp = new Standard_Report_Resp((Standard_Report)message);
				resp.setCommandStatus(0);
				// awaitUninterruptibly blocks until the write completes, so the peer's
				// acknowledgement goes out before the report is counted and handed on.
				session.write(resp).awaitUninterruptibly();
			}else {
				CbipReportResp resp =new CbipReportResp((CbipReport) message);
				resp.setCommandStatus(0);
				// CbipReport gets its own response type, built from the incoming packet in the
				// same way and also carrying status 0.
				session.write(resp).awaitUninterruptibly();
			}
		}
		else if(message instanceof Standard_Report_Old){
			// 备份的旧的状态报告
			rpt = getOldadapter().toPersistent(message);
		}
		else if(message instanceof Standard_Inner_Report){
		    //该可能的报告是发送状态的报告
		    rpt = getInneradapter().toPersistent(message);
		}
		// 设置网关id
		rpt.sid(getSid().current());
		// Errors from counting or from the hub are logged and swallowed; the acknowledgement has
		// already been written, so the peer is not told about them.
		try {

			// Counting happens before hub.enter, so a report the hub then rejects is still
			// included in the count.
			dataGather.incrementReportCount(rpt.getReportStatus());
			hub.enter(rpt, true);
		} catch (Exception e) {
			if(logger.isErrorEnabled()){
				logger.error(e.getMessage(), e);
			}
		}
	}

	public void setHub(IHub hub)
    {
        this.hub  = hub;
    }

	public IHub getHub()
    {
        return hub;
    }

	public void setAdapter(IProtocolAdapter<IDataPackage,Report> adapter)
    {
        this.adapter = adapter;
    }

	public IProtocolAdapter<IDataPackage,Report> getAdapter()
    {
        return this.adapter;
    }

	public void setSid(SID sid)
    {
        this.sid = sid;
    }

	public SID getSid()
    {
        return sid;
    }

	public void setDataGather(IDataGather dataGather)
    {
        this.dataGather = dataGather;
    }
	
	
	public void setOldadapter(
			IProtocolAdapter<IDataPackage, Report> oldadapter) {
		this.oldadapter = oldadapter;
	}

	public IProtocolAdapter<IDataPackage, Report> getOldadapter() {
		return oldadapter;
	}
	
	public void setInneradapter(
			IProtocolAdapter<IDataPackage, Report> inneradapter) {
		this.inneradapter = inneradapter;
	}

	public IProtocolAdapter<IDataPackage, Report> getInneradapter() {
		return inneradapter;
	}
}
