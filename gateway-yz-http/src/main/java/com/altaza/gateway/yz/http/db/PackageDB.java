package com.altaza.gateway.yz.http.db;

/**
 * 长短信msgId内容库: the HTTP module's one (Spring: path, init-method init, destroy-method destroy).
 */
public class PackageDB extends com.altaza.gateway.http.db.PackageDB {
}
