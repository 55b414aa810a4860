package com.altaza.gateway.yz.http.db;

/**
 * 长短信msgId在内容库中的记录: the HTTP module's one (createTime yyyyMMddHHmmss, default now).
 */
public class SMSContentKCEntity extends com.altaza.gateway.http.db.SMSContentKCEntity {
}
