/*
 * Stand-in: a small working replacement for the maker's adapter library
 * (com.altaza.adapter.empp), which cannot be had. Written from its callers.
 */
package com.altaza.adapter.empp;

import com.altaza.adapter.cmpp30.Cmpp30ReportAdapter;

/**
 * EMPP 状态报告 (Registered_Delivery 为 1 的 Empp_Deliver) 转 Report; Empp_Deliver 即 CMPP 3.0 的 Deliver.
 */
public class EmppReportAdapter extends Cmpp30ReportAdapter {
}
