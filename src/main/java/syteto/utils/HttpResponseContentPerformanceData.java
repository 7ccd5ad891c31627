package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Timing of the receive of one response body: when the reader started to wait for the first
 * byte, when it arrived, and every read from the socket afterwards (start, duration, bytes and
 * whether the bytes were chunk control data or content). Times are kept as wall clock
 * microseconds so that they can be drawn on a time line and moved by a cluster time offset.
 */
public class HttpResponseContentPerformanceData {

    private long startTimeBeforeFirstByte = -1;     // wall clock, micro seconds
    private long startTimeAfterFirstByte = -1;      // wall clock, micro seconds
    private long baseWallMicros = -1;               // wall clock at the base nano time
    private long baseNanos = 0;
    private ArrayList<ReceiveSegmentInfo> receiveSegmentInfoList = new ArrayList<ReceiveSegmentInfo>();

    // --- one read from the socket
    public static class ReceiveSegmentInfo {
        long startTime;         // wall clock, micro seconds
        long duration;          // micro seconds
        int bytes;
        boolean chunkControlData;
    }

    public HttpResponseContentPerformanceData() {
    }

    private long toWallMicros(long nanos) {
        if (baseWallMicros == -1) {
            baseNanos = System.nanoTime();
            baseWallMicros = System.currentTimeMillis() * 1000L;
        }
        return baseWallMicros + (nanos - baseNanos) / 1000L;
    }

    public void markStartTimeBeforeFirstByte() {
        startTimeBeforeFirstByte = toWallMicros(System.nanoTime());
    }

    public void markStartTimeAfterFirstByte() {
        startTimeAfterFirstByte = toWallMicros(System.nanoTime());
    }

    /**
     * startNanos is a System.nanoTime() value, durationNanos its length.
     */
    public synchronized void addReceiveSegmentInfo(long startNanos, long durationNanos, int bytes, boolean chunkControlData) {
        ReceiveSegmentInfo info = new ReceiveSegmentInfo();
        info.startTime = toWallMicros(startNanos);
        info.duration = durationNanos / 1000L;
        info.bytes = bytes;
        info.chunkControlData = chunkControlData;
        receiveSegmentInfoList.add(info);
    }

    public ArrayList<ReceiveSegmentInfo> getReceiveSegmentInfoList() {
        return receiveSegmentInfoList;
    }

    /**
     * Moves all times of an exec agent of a cluster by its clock offset (milliseconds).
     */
    public synchronized void correctClusterMemberTime(long timeOffset) {
        long micros = timeOffset * 1000L;
        if (startTimeBeforeFirstByte != -1) startTimeBeforeFirstByte += micros;
        if (startTimeAfterFirstByte != -1) startTimeAfterFirstByte += micros;
        if (baseWallMicros != -1) baseWallMicros += micros;
        for (ReceiveSegmentInfo info : receiveSegmentInfoList) {
            info.startTime += micros;
        }
    }

    void writeObject(DataOutputStream dos) throws IOException {
        ObjectTransfer.writeObjectString(dos, "V5.4-I");
        dos.writeLong(startTimeBeforeFirstByte);
        dos.writeLong(startTimeAfterFirstByte);
        dos.writeInt(receiveSegmentInfoList.size());
        for (ReceiveSegmentInfo info : receiveSegmentInfoList) {
            dos.writeLong(info.startTime);
            dos.writeLong(info.duration);
            dos.writeInt(info.bytes);
            dos.writeBoolean(info.chunkControlData);
        }
    }

    void readObject(DataInputStream dis) throws IOException {
        ObjectTransfer.readObjectString(dis);
        startTimeBeforeFirstByte = dis.readLong();
        startTimeAfterFirstByte = dis.readLong();
        int size = dis.readInt();
        receiveSegmentInfoList = new ArrayList<ReceiveSegmentInfo>(size);
        for (int i = 0; i < size; i++) {
            ReceiveSegmentInfo info = new ReceiveSegmentInfo();
            info.startTime = dis.readLong();
            info.duration = dis.readLong();
            info.bytes = dis.readInt();
            info.chunkControlData = dis.readBoolean();
            receiveSegmentInfoList.add(info);
        }
    }

}
