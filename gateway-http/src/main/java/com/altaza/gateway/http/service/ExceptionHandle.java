package com.altaza.gateway.http.service;

/**
 * HTTP短信网关的异常处理: the SMS gateway's one (submitFail2Bus puts the error Report into the hub).
 */
public class ExceptionHandle extends com.altaza.gateway.sms.ExceptionHandle {
}
