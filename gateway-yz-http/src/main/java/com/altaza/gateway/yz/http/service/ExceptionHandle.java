package com.altaza.gateway.yz.http.service;

/**
 * 异常处理: the HTTP module's one; a send failure reported under the provider's streaming number is
 * submitFail2Bus(submit, hub, status, msgId), inherited from com.altaza.gateway.sms.ExceptionHandle.
 */
public class ExceptionHandle extends com.altaza.gateway.http.service.ExceptionHandle {
}
