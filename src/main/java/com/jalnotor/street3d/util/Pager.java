/*
 * Holds paging state for list requests: a 1-based page number, the page size and the totals
 * reported by a server response. It also writes the page and size out as query parameters.
 */
package com.jalnotor.street3d.util;

import com.infrastructure.net.PagedResponse;

import java.io.Serializable;

public class Pager implements Serializable {

	private static final long serialVersionUID = 1L;
	private int page = 1;
	private int pageSize = 10;
	private int totalCount = 0;
	private int pageCount = 0;

	public int resetPage() {
		this.page = 1;
		return page;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Ceiling division gives the page count from totalCount: 25 items at 10 per page is (25 + 9) /
	 * 10 = 3, so page 3 has no next page. pageSize must not be 0, and the stored pageCount is not
	 * used here.
	 */
	public boolean hasNextPage() {
		return page < (totalCount + pageSize - 1) / pageSize;
	}

	public boolean isFirstPage() {
		return page <= 1;
	}

	/**
	 * Increments before returning, so from page 1 it returns 2.
	 */
	public int nextPage() {
		return ++page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Copies the current page and totals from the response; pageSize keeps its local value.
	 */
	public void updateFrom(PagedResponse page) {
		this.setPage(page.getCurrentPage());
		this.setTotalCount(page.getTotalCount());
		this.setPageCount(page.getPageCount());
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * With the defaults this gives currentPage=1&pageSize=10.
	 */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		sb.append("currentPage").append('=').append(this.page);
		sb.append('&');
		sb.append("pageSize").append('=').append(this.pageSize);
		return sb.toString();
	}

}
