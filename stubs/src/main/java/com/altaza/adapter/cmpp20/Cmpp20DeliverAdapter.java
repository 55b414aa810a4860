/*
 * Stand-in: a small working replacement for the maker's adapter library
 * (com.altaza.adapter.cmpp20), which cannot be had. Written from its callers.
 */
package com.altaza.adapter.cmpp20;

import com.altaza.adapter.cmpp30.Cmpp30DeliverAdapter;

/**
 * CMPP 2.0 上行短信 (Cmpp_Deliver) 转 Deliver: 发送者号码, 接收的 SP 号码, 按 Msg_Fmt 解码的内容.
 * CMPP 2.0 的 Cmpp_Deliver 是 3.0 的子类, 转换相同.
 */
public class Cmpp20DeliverAdapter extends Cmpp30DeliverAdapter {
}
