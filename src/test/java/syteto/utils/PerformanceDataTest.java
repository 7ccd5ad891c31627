/*
 * Fills a small load-test result the way a run would, and checks how it is stored and counted.
 * Part of it is written to a .prxres file and read back, once whole and once in part. The rest
 * covers passed and failed counts, percentiles, live network times, limits on stored failure
 * snapshots, and merged cluster socket counts. The helpers result and url build fresh objects for
 * each test, so the tests share no state.
 */
package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The load-test result: the .prxres round trip and the rules its counts rest on.
 */
class PerformanceDataTest {

    // one page (record 0) with two URL calls (records 1 and 2)
    static PerformanceData result(int percentilePageSampling) {
        // Only the percentile sampling argument changes between tests. With 100 the page samples
        // reach the percentile, and with 0 none do, as passedFailedAndPercentiles shows.
        return new PerformanceData(1, 2, 3, -1, 30, 0, "1.1", 200, 60, 15, percentilePageSampling, 100, 0);
    }

    static HttpTestURL url() throws Exception {
        // The call is built but never executed in this class. The record methods take it only as
        // the data of a passed or failed call.
        return new HttpTestURL("http", "127.0.0.1", 8080, "GET /a HTTP/1.1\r\nHost: 127.0.0.1:8080\r\n\r\n", null, 30, null, null, null);
    }

    @Test
    void resultFileRoundTrip(@TempDir Path dir) throws Exception {
        PerformanceData pd = result(100);
        pd.setInfoText("MyTest");
        pd.setStartDate();
        // setPageBreak returns 1, the index of the first URL record of the page, which the next
        // calls use.
        assertEquals(1, pd.setPageBreak(0, "Page #1: start", 100, -1, null));
        // Record 1 gets a maximum acceptable response time of 500, which is read back after the
        // file round trip. Record 2 gets -1.
        pd.setInfoText(1, url(), 500);
        // setPassed returns 2 on each of the three calls, so its return is not a running count.
        // The passed count of 3 is read from the record instead.
        for (int i = 0; i < 3; i++)
            assertEquals(2, pd.setPassed(1, url()));
        pd.setInfoText(2, url(), -1);
        // One timeout on record 2 makes the total failed count 1. Its failure info keeps the
        // totals at that moment, so it records the 3 passed calls of record 1.
        pd.setFailed(2, HttpTestURL.STATUS_TYPE_TIMEOUT, "too slow", url(), null);
        // One passed and one failed loop give a session error rate of 1 / 2 = 50 %. The full read
        // and the partial read both report that figure.
        pd.addPageTime(0, 40);
        pd.addPassedLoop();
        pd.addFailedLoop();
        pd.addRealTimeComment(new PerformanceDataRealTimeComment(1000, "note"));
        pd.getLoadTestChangeEventList().addEvent(new PerformanceDataLoadTestAbortEvent(0, System.currentTimeMillis()));
        pd.addSnapshot(-1);
        pd.setEndDate();
        String file = new File(dir.toFile(), "r.prxres").getPath();
        pd.writeObjectToFile(file);

        PerformanceData back = new PerformanceData();
        back.readObjectFromFile(file);
        assertEquals("MyTest", back.getInfoText());
        // Record 0 is the only page break, and its valid URL indexes are 1 and 2. The page info
        // text is found from URL record 2.
        assertArrayEquals(new int[] {0}, back.getPageBreakIndexes());
        assertArrayEquals(new int[] {1, 2}, back.getValidUrlIndexesOfPage(0));
        assertEquals("Page #1: start", back.getPageInfoTextOfUrl(2));
        assertEquals(3, back.getPerformanceDataRecord(1).getPassedCount());
        assertEquals(500, back.getPerformanceDataRecord(1).getMaxAcceptableResponseTime());
        assertEquals(1, back.getTotalFailed());
        assertEquals(40, back.getPageTime(0));
        assertEquals(50f, back.getSessionErrorRate());
        PerformanceDataRecord failed = back.getPerformanceDataRecord(2);
        PerformanceDataRecordFailureInfo info = failed.getFailureInfo(0);
        assertEquals("too slow", info.getErrorText());
        assertEquals(3, info.getTotalPassed()[1]);
        // getFailedUrl returns the call stored with the failure info, with its status type still
        // intact.
        assertEquals(HttpTestURL.STATUS_TYPE_TIMEOUT, failed.getFailedUrl(info).getStatusType());
        assertEquals("note", back.getRealTimeComments()[0].getRealTimeComment());
        assertEquals(1, back.getLoadTestChangeEventList().getAllEvents().length);
        assertEquals(1, back.getSnapshots().length);

        PerformanceData head = new PerformanceData();
        // The partial read still yields the preview session failure rate, 50, the same as the full
        // result.
        head.readObjectFromFilePartially(file);
        assertEquals(50f, head.getPreviewSessionFailureRate());
    }

    @Test
    void passedFailedAndPercentiles() throws Exception {
        PerformanceData pd = result(100);
        pd.setPageBreak(0, "Page #1", 0, -1, null);
        // Page times 1 to 10 give a 90th percentile of 9, a 100th of 10, a minimum of 1, and an
        // average of 55 / 10 = 5.5, shown as 6.
        for (int time = 1; time <= 10; time++)
            pd.addPageTime(0, time);
        PerformanceDataRecord page = pd.getPerformanceDataRecord(0);
        assertEquals(9, page.getPercentile().getPercent(90));
        assertEquals(10, page.getPercentile().getPercent(100));
        assertEquals(6, page.getAverageTime());    // 5.5 rounded
        assertEquals(1, page.getMinTime());
        assertEquals(-1, new Percentile().getPercent(50));

        pd.setPassed(1, url());
        pd.setPassed(1, url());
        pd.setFailed(1, HttpTestURL.STATUS_TYPE_HTTP_STATUS_CODE, "404", url(), null);
        pd.modPassed(1, -1);                     // a passed call judged failed afterwards
        assertEquals(1, pd.getPerformanceDataRecord(1).getPassedCount());
        assertEquals(1, pd.getPerformanceDataRecord(1).getFailedCount());
        // After the correction record 1 holds 1 passed and 1 failed call, so the URL error rate is
        // 1 / 2 = 50 %.
        assertEquals(50f, pd.getUrlErrorRate());
        assertEquals(-1f, pd.getSessionErrorRate()); // no loop ended
        assertThrows(RuntimeException.class, () -> pd.setPassed(0, url())); // a page record takes no URL data

        // With a sampling of 0, no page time reaches the percentile. After one sample of 5 the
        // 90th percentile is still -1, the same as for an empty Percentile.
        PerformanceData noSampling = result(0);
        noSampling.setPageBreak(0, "Page #1", 0, -1, null);
        noSampling.addPageTime(0, 5);
        assertEquals(-1, noSampling.getPerformanceDataRecord(0).getPercentile().getPercent(90));
    }

    // a URL call that took the given DNS, connect and SSL handshake times
    static HttpTestURL url(final long dns, final long connect, final long ssl) throws Exception {
        // The anonymous subclass overrides the three timing getters, so the test sets the DNS,
        // connect and SSL times without opening any connection.
        return new HttpTestURL("http", "127.0.0.1", 8080, "GET /a HTTP/1.1\r\nHost: 127.0.0.1:8080\r\n\r\n", null, 30, null, null, null) {
            public DNSCacheResolution getDNSPerformanceData() { return new DNSCacheResolution("a", "127.0.0.1", DNSCacheResolution.RESOLUTION_SOURCE_DNS_QUERY, dns); }
            public long getNetworkEstablishTime() { return connect; }
            public long getSSLHandshakeTime() { return ssl; }
        };
    }

    @Test
    void liveSnapshotShowsTheLatestNetworkTimesAndTheAverage() throws Exception {
        PerformanceData pd = result(100);
        pd.setPageBreak(0, "Page #1", 0, -1, null);
        // Two calls with DNS 2 and 6, connect 10 and 30, and SSL 4 and 8. The live data must show
        // the latest values 6, 30 and 8, and the average connect time (10 + 30) / 2 = 20.
        pd.setPassed(1, url(2, 10, 4));
        pd.setPassed(1, url(6, 30, 8));
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // The result goes into the exec agent's live data and through a byte stream, so the
        // figures are checked after a write and a read.
        new syteto.execagent.ExecAgentPerformanceData(pd, false, false).writeObject(new java.io.DataOutputStream(bytes));
        syteto.execagent.ExecAgentPerformanceData live = new syteto.execagent.ExecAgentPerformanceData();
        live.readObject(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(6, live.getActualDNSResolveTime());
        assertEquals(30, live.getActualNetworkEstablishTime());
        assertEquals(20, live.getAverageNetworkEstablishTime());
        assertEquals(8, live.getActualSSLHandshakeTime());
    }

    @Test
    void failureSnapshotsStayWithinLimits() throws Exception {
        PerformanceData pd = result(100);
        // With at most 2 snapshots, 5 timeouts keep only 2 failure infos. The failed count and the
        // basic failure map still count all 5.
        pd.setMaxErrorSnapshots(2);
        for (int i = 0; i < 5; i++)
            pd.setFailed(1, HttpTestURL.STATUS_TYPE_TIMEOUT, "timeout", url(), null);
        PerformanceDataRecord record = pd.getPerformanceDataRecord(1);
        assertEquals(5, record.getFailedCount());
        assertEquals(2, record.getFailureInfo().length);
        assertEquals(5, record.getBasicFailureMap().getTotalFailureCount());

        PerformanceData small = result(100);
        small.setMaxErrorSnapshotsMemory(1);    // full after the first snapshot
        for (int i = 0; i < 3; i++)
            small.setFailed(2, HttpTestURL.STATUS_TYPE_TIMEOUT, "timeout", url(), null);
        // The memory limit leaves one snapshot, but the basic failure map still counts all 3
        // failures.
        assertEquals(1, small.getPerformanceDataRecord(2).getFailureInfo().length);
        assertEquals(3, small.getPerformanceDataRecord(2).getBasicFailureMap().getTotalFailureCount());
        // Raising the limit by 1 << 20 = 1048576 lets the next failure store a second snapshot.
        small.increaseMaxErrorSnapshotsMemory(1L << 20);
        small.setFailed(2, HttpTestURL.STATUS_TYPE_TIMEOUT, "timeout", url(), null);
        assertEquals(2, small.getPerformanceDataRecord(2).getFailureInfo().length);
    }

    @Test
    void clusterResultAddsTheSocketCountsOfItsMembers() throws Exception {
        PerformanceData member = result(100);
        // A loopback server socket with backlog 1 gives the pool one real connection to count. The
        // try block closes the server after the pool is closed.
        try (java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            HttpSocketPool pool = new HttpSocketPool("all", false);
            pool.getNewSocket("127.0.0.1", null, server.getLocalPort(), false, null, null);
            // The statistic is added to the member result while the pool still holds its socket.
            member.addSocktPoolStatistic(pool);
            pool.closePool();
        }
        PerformanceData cluster = result(100);
        // Merging the member brings its socket counts into the cluster result, which then computes
        // the keep-alive efficiency from them.
        cluster.addClusterMemberData(member, "m1", "127.0.0.1", 0);
        assertEquals(0f, cluster.getKeepAliveEfficiency());     // one connection made, none reused
    }
}
