/*
 * Plain holder for one page's id, address and title. All three start as null, and the setters
 * check nothing.
 */
package com.iflytek.recinbox.sdk.h5helper;

/**
 * 页面地址信息
 */
public class GetUrlItem {
	private String pageid;
	private String pageurl;
	private String pagetitle;

	public String getPageid() {
		return pageid;
	}

	public void setPageid(String pageid) {
		this.pageid = pageid;
	}

	public String getPageurl() {
		return pageurl;
	}

	public void setPageurl(String pageurl) {
		this.pageurl = pageurl;
	}

	public String getPagetitle() {
		return pagetitle;
	}

	public void setPagetitle(String pagetitle) {
		this.pagetitle = pagetitle;
	}
}
