package com.altaza.gateway.yz.http.service;

/**
 * 把应答(Resp)放进总线: the HTTP module's one.
 */
public class RespInHubService extends com.altaza.gateway.http.service.RespInHubService {
}
