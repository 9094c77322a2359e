package com.renvevex.lime.contactdata;

/**
 * Turns a range (offset, size) into the one server page that holds all of it: the server only
 * serves whole pages of a fixed size, so the page size grows until the range fits one page.
 * page is 1-based; getOffset is where the range starts inside that page.
 * Example: offset 45, size 10 gives page size 11, page 5 (items 44..54) and offset 1.
 */
public class CorrectedPageInfo {

    public final int page;
    public final int pageSize;
    private final int offset;

    public CorrectedPageInfo(int offset, int size) {
        int start = Math.max(offset, 0);
        int length = Math.max(size, 1);
        int correctedSize = length;
        while (start / correctedSize != (start + length - 1) / correctedSize) {
            correctedSize++;
        }
        int pageIndex = start / correctedSize;
        this.pageSize = correctedSize;
        this.page = pageIndex + 1;
        this.offset = start - pageIndex * correctedSize;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getOffset() {
        return offset;
    }
}
