/*
 * Stand-in: a small working replacement for the maker's adapter library
 * (com.altaza.adapter.empp), which cannot be had. Written from its callers.
 */
package com.altaza.adapter.empp;

import com.altaza.adapter.cmpp30.Cmpp30DeliverAdapter;

/**
 * EMPP 上行短信 (Empp_Deliver) 转 Deliver; Empp_Deliver 即 CMPP 3.0 的 Deliver.
 */
public class EmppDeliverAdapter extends Cmpp30DeliverAdapter {
}
