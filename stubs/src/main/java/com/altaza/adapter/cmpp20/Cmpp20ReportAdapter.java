/*
 * Stand-in: a small working replacement for the maker's adapter library
 * (com.altaza.adapter.cmpp20), which cannot be had. Written from its callers.
 */
package com.altaza.adapter.cmpp20;

import com.altaza.adapter.cmpp30.Cmpp30ReportAdapter;

/**
 * CMPP 2.0 状态报告 (Registered_Delivery 为 1 的 Cmpp_Deliver) 转 Report:
 * msgID 为原短信的 Msg_Id (与其 Submit_Resp 的 msgId 相同), stat 记入 errorCode, DELIVRD 为成功 (0), 其它为失败 (1).
 * CMPP 2.0 的 Cmpp_Deliver 是 3.0 的子类, 转换相同.
 */
public class Cmpp20ReportAdapter extends Cmpp30ReportAdapter {
}
