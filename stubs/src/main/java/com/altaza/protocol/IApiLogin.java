/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol;

/**
 * 登录包 (the client engine writes it on connect).
 */
public interface IApiLogin extends IDataPackage {
}
