/*
 * Read-only page counters. With no setters, deserialization fills the fields, and a missing key
 * leaves 0.
 */
package com.infrastructure.net;

/**
 * 分页应答的页码信息：当前页、总条数和总页数。
 */
public class PagedResponse {
    private int currentPage;
    private int totalCount;
    private int pageCount;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageCount() {
        return pageCount;
    }
}
