package com.altaza.gateway.yz.http.api;

/**
 * 一条发往HTTP短信提供商的下行短信: the HTTP module's one.
 */
public class HttpSmsMt extends com.altaza.gateway.http.api.HttpSmsMt {
}
