/*
 * Pins down how CorrectedPageInfo turns a requested range (offset, size) into a page number
 * counted from 1, a page size and an offset inside that page. The page start plus the offset must
 * equal the requested offset, and the whole range must fit in the page.
 */
package com.renvevex.lime.contactdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The contact lists ask for ranges (offset, size); the server serves numbered pages of one size.
 * The whole range must lie in the one page asked for.
 */
public class CorrectedPageInfoTest {

    @Test
    public void aRangeOnPageBoundariesKeepsItsSize() {
        // 100 / 50 = 2 full pages before it, so page 3 starts at 100 and the offset inside it is
        // 0.
        CorrectedPageInfo info = new CorrectedPageInfo(100, 50);
        assertEquals(50, info.getPageSize());
        assertEquals(3, info.getPage());
        assertEquals(0, info.getOffset());
    }

    @Test
    public void aRangeAcrossTwoPagesGrowsThePageUntilItFits() {
        // Items 45..54 cross 50; with size 11, page 5 starts at 44, so the offset is 1 and 1 + 10
        // = 11 fits.
        CorrectedPageInfo info = new CorrectedPageInfo(45, 10);
        assertEquals(11, info.getPageSize());
        assertEquals(5, info.getPage());
        assertEquals(1, info.getOffset());
    }

    @Test
    public void everyRangeLiesInsideTheServedPage() {
        for (int offset = 0; offset < 200; offset += 7) {
            for (int size = 1; size < 60; size += 5) {
                CorrectedPageInfo info = new CorrectedPageInfo(offset, size);
                // Pages count from 1, so page p starts at (p - 1) * pageSize.
                int pageStart = (info.getPage() - 1) * info.getPageSize();
                assertEquals(offset, pageStart + info.getOffset());
                assertTrue(info.getOffset() + size <= info.getPageSize());
            }
        }
    }

    @Test
    public void aNegativeOrEmptyRangeAsksForTheFirstItem() {
        // A negative offset and a zero size are expected to become page 1 of size 1 at offset 0.
        CorrectedPageInfo info = new CorrectedPageInfo(-3, 0);
        assertEquals(1, info.getPage());
        assertEquals(1, info.getPageSize());
        assertEquals(0, info.getOffset());
    }
}
