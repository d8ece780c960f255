/*
 * Calls the PackageStat singleton's sid(id, date, time) and reads, by reflection, the newest entry
 * in its private gap ring. This checks which jumps between ids are recorded. Because the singleton
 * is shared, the test compares against the entry it saw earlier, not against an empty ring.
 */
package com.em.mdsserver.message;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class PackageStatTest {

    private static final int DATE = 20151208;

    private final PackageStat stat = PackageStat.getInstance();

    /**
     * The gap recorded last, read from the private ring that only the five-minute log reads.
     */
    private String lastMiss() throws Exception {
        // Both fields are private, so reflection is the only way in from the test.
        Field misses = PackageStat.class.getDeclaredField("misses");
        Field index = PackageStat.class.getDeclaredField("index");
        misses.setAccessible(true);
        index.setAccessible(true);
        Object[] ring = (Object[]) misses.get(stat);
        int next = (Integer) index.get(stat);
        // index -1 means nothing recorded yet. Otherwise index is the next slot to write, so the
        // newest entry is one back, wrapping; e.g. with next 0 and length L it is slot L-1.
        return next == -1 ? null : String.valueOf(ring[(next + ring.length - 1) % ring.length]);
    }

    @Test
    public void recordsGapsBeforeAnIdButNotRepeatsOrTheWrap() throws Exception {
        // Sets 10 as the last id seen; whatever was recorded before stays the newest entry.
        stat.sid(10, DATE, 1);
        String before = lastMiss();
        stat.sid(11, DATE, 2);
        stat.sid(11, DATE, 3);
        // 11 right after 10, and 11 again, leave the newest entry unchanged.
        assertEquals(before, lastMiss());

        stat.sid(15, DATE, 4);
        // 15 after 11 leaves out 12, 13 and 14; the entry reads 3@15@, then date and time.
        assertEquals("3@15@20151208-4", lastMiss());

        stat.sid(Integer.MAX_VALUE, DATE, 5);
        String toMax = lastMiss();
        stat.sid(1, DATE, 6);
        // Going from MAX_VALUE to 1 counts as wrapping round, not as a gap.
        assertEquals(toMax, lastMiss());

        stat.sid(Integer.MAX_VALUE - 1, DATE, 7);
        stat.sid(2, DATE, 8);
        // Skipping ids across the wrap point is still recorded: from MAX_VALUE - 1 to 2 the entry
        // reads 3@2@, then date and time.
        assertEquals("3@2@20151208-8", lastMiss());
    }
}
