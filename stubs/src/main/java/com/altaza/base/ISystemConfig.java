/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base;

/**
 * 平台的系统配置. 网关配置解析器只注入它, 不调用它的成员.
 */
public interface ISystemConfig {
}
