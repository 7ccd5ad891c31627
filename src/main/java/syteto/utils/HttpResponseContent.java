/*
 * Reads the body of one HTTP response from a buffered stream, either as a fixed or unknown-length
 * body or as chunked transfer encoding, and records its stored bytes, total size, receive time and
 * per-segment timing. The constructor skips reading for bodies the header or request method rule
 * out, picks one of the two readers, then hands complete content to a content-encoding step. Both
 * readers share the store and limit sizes, the exceeded flags, the failure fields and the
 * performance data. Reading failures are mostly recorded as a negative status code plus an
 * exception rather than thrown. writeObject and readObject move the state over a data stream in
 * one fixed field order.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;

public class HttpResponseContent {
    
    /**
     * Number of received bytes after which later blocks are counted but not kept; -1 keeps
     * everything.
     */
    private int storeMaxReceivedContentSize = -1;
    /**
     * Number of received bytes after which reading stops and the stored content is cut to this
     * size; -1 reads to the end.
     */
    private int limitMaxReceivedContentSize = -1;
    
    /**
     * Set to 5 when either reader starts, so getFailedExecutionStep reports that step after a read
     * failure.
     */
    private int executionStep = -1;
    private IOException failureException = null;
    /**
     * Stays -99 unless a read fails: -8 marks an I/O or early end-of-stream failure, -7 a
     * chunked-encoding protocol violation.
     */
    private int responseHttpStatusCode = -99;
    
    private boolean storeMaxReceivedContentSizeLimitExceeded = false;
    private boolean limitMaxReceivedContentSizeLimitExceeded = false;
    private int responseContentLength = -1;
    /**
     * Bytes received but dropped because the store limit was reached; getContentLength adds them
     * to the stored length.
     */
    private long nonStoredContentLength = 0;
    private byte[] responseContent = null;
    /**
     * Receive duration in milliseconds, derived from System.nanoTime; stays -1 when no reader
     * finishes its timing.
     */
    private long responseContentReceiveTime = -1;
    HttpResponseContentPerformanceData responseContentPerformanceData = new HttpResponseContentPerformanceData();
    
    public HttpResponseContent() {
    }

    /**
     * Each early return leaves responseContent null and responseContentLength -1, so
     * getContentLength reports -1. IOExceptions from the stream, and the one readChunkedContent
     * throws when the first byte is missing, leave the constructor. A non-null log must implement
     * LogVectorInterface, since both readers cast it on every log call.
     */
    public HttpResponseContent(HttpRequestHeader requestHeader, HttpResponseHeader responseHeader, BufferedInputStream in, int storeMaxReceivedContentSize, int limitMaxReceivedContentSize, int executionStep, Object log) throws IOException {
        
        this.storeMaxReceivedContentSize = storeMaxReceivedContentSize;
        this.limitMaxReceivedContentSize = limitMaxReceivedContentSize;
        this.executionStep = executionStep;

        // The Content-Length check comes before the status checks, so a zero length ends reading
        // whatever the status code is.
        if (responseHeader.getHeaderContentLength() == 0) {
            return;
        }
        
        if (responseHeader.getHttpStatusCode() == 304) { // Not Modified
            return;
        }
        
        if (responseHeader.getHttpStatusCode() == 204) { // No Content
            return;
        }
        
        // If Method = HEAD, there is no response content
        if (requestHeader != null && 
            requestHeader.getHttpRequestMethod().equalsIgnoreCase("HEAD")) {
            return;
        }
        
        // Chunked responses ignore the Content-Length value entirely; only readContent uses it.
        if (!responseHeader.hasChunkedResponse()) { // non chunked response
            this.readContent(responseHeader, in, log);
                
        } else { // chunked response

            this.readChunkedContent(in, log);

        } 
        
        // handle content encoding
        if (responseContent != null && 
            this.storeMaxReceivedContentSizeLimitExceeded == false &&
            this.limitMaxReceivedContentSizeLimitExceeded == false && 
            responseContent.length > 0) {
            
            String contentEncoding = responseHeader.getHeaderField("Content-Encoding");
            if (contentEncoding != null) {
                
                if (contentEncoding.equalsIgnoreCase("gzip")) {
                    
                    try {
                        Lib.gunzip(responseContent);
                    } catch (IOException e) {

                        // Only the first failure is kept, so an earlier read error is not
                        // overwritten by a later encoding error.
                        if (failureException == null) {
                            responseHttpStatusCode = -8;
                            failureException = e;
                        }                  
                        
                    }
                    
                }
                
                // Checked separately from gzip; a header value matches at most one of the two
                // names, compared case-insensitively.
                if (contentEncoding.equalsIgnoreCase("deflate")) {
                    
                    try {
                        byte[] barr = getContent();
                        Lib.inflate(barr);
                    } catch (IOException e) {
                        
                        if (failureException == null) {
                            responseHttpStatusCode = -8;
                            failureException = e;
                        }
                    }
                    
                }
                
            }
            
        }
        
    }//constructor
    
    
    /**
     * Reads a body whose size comes from Content-Length: a positive value is read up to that
     * count, a negative value means read until the stream ends. All received blocks are collected
     * in a list, then merged into one array and cut to limitMaxReceivedContentSize if needed.
     * Returning early on end of stream or interrupt leaves responseContent null.
     */
    private void readContent(HttpResponseHeader responseHeader, BufferedInputStream in, Object log) throws IOException {
        
        byte bBuffer[];

        if (responseHeader.getHeaderContentLength() == 0) {
            return;
        }
        
        executionStep = 5;

        // Holds byte arrays in arrival order; the merge at the end relies on that order.
        ArrayList chunksArray = new ArrayList(); // an item contains a byte[] array
        
        // measure time...
        long startReceive = System.nanoTime();

        //
        // The Web server may take some time before returning the first byte of content !!!
        //
        
        responseContentPerformanceData.markStartTimeBeforeFirstByte();
        
        // get first byte
        try {
            // The first byte is read alone so the wait before the server sends any content is
            // timed apart from the transfer; this byte is always stored, whatever the store limit.
            int i = in.read();
            if (i == -1) {
                return;
            }
            // save first byte received
            {
                byte bArr[] = new byte[1];
                bArr[0] = (byte) i;
                chunksArray.add(bArr);
            }

            responseContentPerformanceData.markStartTimeAfterFirstByte();

            if (log != null) {
                ((LogVectorInterface) log).log("<<< rcv content: 1 byte received");
            }
        } catch (EOFException ex) {
            return;
        }
            
        // bytesReadSum in the loops below does not count this first byte, which is why the
        // known-length loop stops at Content-Length minus one.
        if (responseHeader.getHeaderContentLength() == 1) {
            // the first byte was already read
            
        } else if (responseHeader.getHeaderContentLength() > 1) {
            
            long bytesReadSum = 0;
            
            while (true) {
                
                // Example with Content-Length 40000: after the first byte, 39999 remain, so the
                // first read uses a 32768-byte buffer and the next a 7231-byte buffer.
                if (bytesReadSum >= responseHeader.getHeaderContentLength() - 1) {
                    break; // all bytes received
                }

                // adopt read-buffer-size to expected bytes
                long bytesRemaining = (responseHeader.getHeaderContentLength() - 1) - bytesReadSum;

                int bSize = 32768;          // read-buffer size
                if (bytesRemaining > bSize) {
                } else {
                    bSize = (int) bytesRemaining;
                }

                int bRead = 0;
                bBuffer = new byte[bSize];

                int offset = 0;

                try {
                    
                    // Only reads returning data add a timing segment; a read of 0 or -1 adds none.
                    long receiveSegmentStartTime = System.nanoTime();
                    bRead = in.read(bBuffer, (offset), bBuffer.length);
                    if (bRead > 0) {
                        responseContentPerformanceData.addReceiveSegmentInfo(receiveSegmentStartTime, System.nanoTime() - receiveSegmentStartTime, bRead, false);
                    }
                    
                } catch (SocketException ex) {
                    // A socket error during a known-length read is recorded as a length mismatch,
                    // with the first byte added back into the received count.
                    responseHttpStatusCode = -8;
                    failureException = new IOException("invalid length of content-data received. " + responseHeader.getHeaderContentLength() + " bytes expected / " + (bytesReadSum + 1) + " bytes received");
                    break;
                }
                
                
                // The stream ended before Content-Length bytes arrived; the loop stops and the
                // bytes received so far are still merged below.
                if (bRead == -1) {
                    
                    // the Content-length response header was not correct !!
                    responseHttpStatusCode = -8;
                    failureException = new IOException("invalid length of content-data received. " + responseHeader.getHeaderContentLength() + " bytes expected / " + (bytesReadSum + 1) + " bytes received");
                    break;
                    
                } else if (bRead == 0) {
                    // A read returning 0 waits 10 ms and tries again; an interrupt returns at
                    // once, before the merge, so responseContent stays null.
                    try {
                        Thread t = Thread.currentThread();
                        t.sleep(10);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    continue;
                }

                if (log != null) {
                    ((LogVectorInterface) log).log("<<< rcv content: " + bRead + " bytes received");
                }

                bytesReadSum = bytesReadSum + bRead;

                //
                // first bytes 
                //
                boolean useChunk = true; // default of storeMaxReceivedContentSize is -1 = unlimited. Means: store all
                // The test uses the sum after this read, so a block is kept only while the running
                // total stays under the limit. Example with a store limit of 100 and two 60-byte
                // reads: the first (sum 60) is kept, the second (sum 120) is dropped and counted
                // in nonStoredContentLength.
                if (storeMaxReceivedContentSize != -1 && bytesReadSum >= storeMaxReceivedContentSize) { 
                    useChunk = false; // do not store more bytes
                }

                if (useChunk) {
                    // A full buffer is kept as is; a short read is copied to an exact-size array
                    // so the merge counts only real bytes.
                    if (bRead == bBuffer.length) {
                        chunksArray.add(bBuffer); // complete buffer contains data
                    } else {
                        // last content block                                    
                        byte bArr[] = new byte[bRead];
                        System.arraycopy(bBuffer, 0, bArr, 0, bRead);
                        chunksArray.add(bArr);
                    }                                
                } else {
                    storeMaxReceivedContentSizeLimitExceeded = true;
                    nonStoredContentLength = nonStoredContentLength + bRead;
                }             
                
                // Reading stops once the running total reaches the limit, even if more of the body
                // is still to come. Example: limit 50000 with 32768-byte reads stops after the
                // second read (sum 65536), and the merge below cuts the stored 65537 bytes to
                // 50000.
                if (limitMaxReceivedContentSize != -1 && bytesReadSum >= limitMaxReceivedContentSize) {
                    limitMaxReceivedContentSizeLimitExceeded = true;
                    break; // stop reading
                }                  

            }//while
            
        } else { // header.getHeaderContentLength() < 0: Unknown length

            // With no known length, the loop ends only at end of stream, an EOFException, an
            // interrupt or the limit; a SocketException here is not caught and leaves the
            // constructor.
            long bytesReadSum = 0;

            // read until InputStream is closed
            while (true) {

                // adopt read-buffer-size to expected bytes: not possible, if unknown content-length
                int bSize = 32768;          // read-buffer size
                int bRead = 0;
                bBuffer = new byte[bSize];
                int offset = 0;

                try {
                    
                    long receiveSegmentStartTime = System.nanoTime();
                    bRead = in.read(bBuffer, (offset), bBuffer.length);
                    if (bRead > 0) {
                        responseContentPerformanceData.addReceiveSegmentInfo(receiveSegmentStartTime, System.nanoTime() - receiveSegmentStartTime, bRead, false);
                    }
                    
                } catch (EOFException ex) {
                    break;
                }

                if (bRead == -1) {
                    break;
                } else if (bRead == 0) {
                    try {
                        Thread t = Thread.currentThread();
                        t.sleep(10);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    continue;
                }

                if (log != null) {
                    ((LogVectorInterface) log).log("<<< rcv content: " + bRead + " bytes received");
                }

                bytesReadSum = bytesReadSum + bRead;

                // Same store and limit rules as the known-length loop above.
                boolean useChunk = true; // default of storeMaxReceivedContentSize is -1 = unlimited. Means: store all
                if (storeMaxReceivedContentSize != -1 && bytesReadSum >= storeMaxReceivedContentSize) {
                    useChunk = false; // do not store more bytes
                }

                if (useChunk) {
                    if (bRead == bBuffer.length) {
                        chunksArray.add(bBuffer); // complete buffer contains data
                    } else {
                        // last content block
                        byte bArr[] = new byte[bRead];
                        System.arraycopy(bBuffer, 0, bArr, 0, bRead);
                        chunksArray.add(bArr);
                    }
                } else {
                    storeMaxReceivedContentSizeLimitExceeded = true;
                    nonStoredContentLength = nonStoredContentLength + bRead;
                }

                if (limitMaxReceivedContentSize != -1 && bytesReadSum >= limitMaxReceivedContentSize) {
                    limitMaxReceivedContentSizeLimitExceeded = true;
                    break; // stop reading
                }

            }//while
            
        }
        
        // measure reponse time
        responseContentReceiveTime = (System.nanoTime() - startReceive) / 1000000;
        
        //
        // merge chuncks to one byte[] array
        //
        responseContentLength = 0;
        {
            // Two passes: the first sums the block sizes so one array can be allocated, the second
            // copies the blocks in order.
            Object arr[] = chunksArray.toArray(); // chunk arrays
            for(int z=0; z<arr.length; z++) {
                byte bArr[] = (byte[]) arr[z];
                responseContentLength = responseContentLength + bArr.length;
            }

            int destPos = 0;
            responseContent = new byte[responseContentLength];
            for(int z=0; z<arr.length; z++) {
                byte zArr[] = (byte[]) arr[z];
                System.arraycopy(zArr, 0, responseContent, destPos, zArr.length);
                destPos = destPos + zArr.length;
            }
        }

        // The last read can overshoot the limit, so the merged array is trimmed to exactly
        // limitMaxReceivedContentSize bytes.
        if (limitMaxReceivedContentSize != -1 && responseContentLength > limitMaxReceivedContentSize) {
            // cut content
            byte cutContentArray[] = new byte[limitMaxReceivedContentSize];
            System.arraycopy(responseContent, 0, cutContentArray, 0, limitMaxReceivedContentSize);
            responseContent = cutContentArray;
            responseContentLength = responseContent.length;
        }        
        
    }//readContent()
    
    
    /**
     * Parses chunked transfer encoding: each chunk is a hex length line, the data, and CR LF, and
     * a length of 0 ends the body before a closing CR LF. Length digits pass through
     * appendChunkLengthDigit, spaces are skipped, and anything after ';' up to CR is passed over.
     * Errors found after the first byte are recorded as -8 (stream ended) or -7 (unexpected
     * character) and the method returns without building responseContent.
     */
    private void readChunkedContent(BufferedInputStream in, Object log) throws ChunkedTransferEncodingProtocolViolationException, IOException {

        executionStep = 5;

        // measure reponse time
        long startReceive = System.nanoTime();
    
        responseContentPerformanceData.markStartTimeBeforeFirstByte();
        
        // Unlike later errors, a missing first byte is thrown, with the receive time set first.
        int i = in.read();
        if (i == -1) {
            responseHttpStatusCode = -8;
            responseContentReceiveTime = (System.nanoTime() - startReceive) / 1000000;
            throw new IOException("unable to read first byte of first chunk length");
        }

        responseContentPerformanceData.markStartTimeAfterFirstByte();

        //
        // The first byte of a chunk length
        //
        byte b = (byte) i;
        // The first character goes straight to asciiHextoHex, so a leading space or ';' throws
        // instead of being skipped.
        int chunkLength = this.asciiHextoHex(b);

        long receiveSegmentStartTime = System.nanoTime();
        // Counts the bytes of the length line so its timing segment reports how many bytes it
        // covered.
        int bytesRead = 0;
        
        // rest of the first chunk length
        i = in.read();
        bytesRead++;
        // The length ends at ';' (start of an extension), CR or LF; a first line "1a;x\r\n" gives
        // 26.
        while (i != -1 && i != 0x3B //{;}
                && i != 0x0D //{cr}
                && i != 0x0A //{nl}
                ) {
            
            if ((byte) i == 0x20) { // {space}   
                
                // skip
                
            } else {
                chunkLength = this.appendChunkLengthDigit(chunkLength, (byte) i);
            }
            
            i = in.read();
            bytesRead++;
        }
        if (i == -1) {
            failureException = new IOException("unable to read first chunk length - \";\" or <cr> expected");
            responseHttpStatusCode = -8;
            return;
        }
        
        // Skips any extension text up to the CR that closes the length line.
        while (i != 0x0D) { // {cr}

            i = in.read();
            bytesRead++;
            if (i == -1) {
                failureException = new IOException("unable to read first chunk length terminator - <cr> expected");
                responseHttpStatusCode = -8;
                return;
            }
        }
        
        // expect <nl>
        i = in.read();
        // The CR must be followed directly by LF, otherwise the response is marked as a protocol
        // violation.
        bytesRead++;
        if (i == -1) {
            failureException = new IOException("unable to read first chunk length terminator - <nl> expected");
            responseHttpStatusCode = -8;
            return;
            
        } else if (i != (byte) 0x0A) { // {nl}
            failureException = new ChunkedTransferEncodingProtocolViolationException("invalid char at end of first chunk length line - <nl> expected. Received: '" + (char) i + "' [" + i + "]");
            responseHttpStatusCode = -7;
            return;
        }
        
        // Length lines are logged as segments flagged true, data reads as segments flagged false.
        responseContentPerformanceData.addReceiveSegmentInfo(receiveSegmentStartTime, System.nanoTime() - receiveSegmentStartTime, bytesRead, true);
        
        //
        // Receive chunks
        //
        long bytesReadSum = 0;
        
        ArrayList chunksArray = new ArrayList();
        boolean abortChunkedTransfer = false;
        
        // A first length of 0 skips this loop, giving empty content that still goes through the
        // trailer read below.
        while (chunkLength > 0) {
            
            // read chunk
            int bufferLength = chunkLength;
            // Shrinks the buffer to what the limit still allows, at least one byte. Example: limit
            // 1000 with 900 already read and a 500-byte chunk gives a 100-byte buffer; a limit of
            // 0 gives a 1-byte buffer.
            if (limitMaxReceivedContentSize != -1 && limitMaxReceivedContentSize - bytesReadSum < bufferLength) {
                bufferLength = (int) Math.max(limitMaxReceivedContentSize - bytesReadSum, 1);
            }
            byte bArr[] = new byte[bufferLength]; // chunk
            int bRead;
            int destPos = 0;
            
            // Reads until the chunk buffer is full; a read returning 0 just tries again.
            while (destPos < bArr.length) {
            	
                receiveSegmentStartTime = System.nanoTime();
            	bRead = in.read(bArr, destPos, bArr.length - destPos);
            	
                // The stream ended inside a chunk; the chunks read so far are not merged.
                if (bRead == -1) { 
                    failureException = new IOException("server socket closed during read of chunk data");
                    responseHttpStatusCode = -8;
                    return;

                } else if (bRead > 0) {
                    responseContentPerformanceData.addReceiveSegmentInfo(receiveSegmentStartTime, System.nanoTime() - receiveSegmentStartTime, bRead, false);
                }
                if (log != null) {
                    ((LogVectorInterface) log).log("<<< rcv content: " + bRead + " bytes received");
                }
                destPos = destPos + bRead;
                bytesReadSum = bytesReadSum + bRead;

                // limitMaxReceivedContentSizeLimitExceeded
                if (limitMaxReceivedContentSize != -1 && bytesReadSum >= limitMaxReceivedContentSize) {
                    // On reaching the limit only the destPos bytes actually read are kept, and the
                    // transfer ends without reading the chunk's CR LF or any later chunk.
                    byte arr[] = new byte[destPos];
                    System.arraycopy(bArr, 0, arr, 0, destPos); // destPos = bytes effectively read
                    chunksArray.add(arr);
                    limitMaxReceivedContentSizeLimitExceeded = true;
                    abortChunkedTransfer = true;
                    break;

                }
            }//while

            if (!abortChunkedTransfer) {

                // store first bytes received
                boolean useChunk = true; // default of storeMaxReceivedContentSize is -1 = unlimited. Means: store all
                // The decision covers the whole chunk and uses the total after it, so a chunk that
                // crosses the store limit is dropped in full. Example with store limit 100 and two
                // 60-byte chunks: the first is kept, the second adds 60 to nonStoredContentLength.
                if (storeMaxReceivedContentSize != -1 && bytesReadSum >= storeMaxReceivedContentSize) { // unlimited / check read bytes
                    useChunk = false; // do not store more bytes
                }

                if (useChunk) {
                    chunksArray.add(bArr);
                } else {
                    storeMaxReceivedContentSizeLimitExceeded = true;
                    nonStoredContentLength = nonStoredContentLength + destPos;
                }

                // Read terminating {cr}
                
                receiveSegmentStartTime = System.nanoTime();
                bytesRead = 0;

                // Each chunk's data must end with CR LF before the next length line; the timing of
                // these two bytes and the next length line forms one segment.
                i = in.read();
                bytesRead++;
                if (i == -1) {
                    failureException = new IOException("unable to read chunk data terminator - <cr> expected");
                    responseHttpStatusCode = -8;
                    return;

                } else if (i != 0x0D) { // {cr}
                    failureException = new ChunkedTransferEncodingProtocolViolationException("invalid char at end of chunk data - <cr> expected. Received: '" + (char) i + "' [" + i + "]");
                    responseHttpStatusCode = -7;
                    return;
                }

                // Read terminating {nl}
                i = in.read();
                bytesRead++;
                if (i == -1) {
                    failureException = new IOException("unable to read chunk data terminator - <nl> expected");
                    responseHttpStatusCode = -8;
                    return;

                } else if (i != 0x0A) { // {nl}
                    failureException = new ChunkedTransferEncodingProtocolViolationException("invalid char at end of chunk data - <nl> expected. Received: '" + (char) i + "' [" + i + "]");
                    responseHttpStatusCode = -7;
                    return;
                }

                // get next chunk length
                chunkLength = 0;

                // chunkLength was reset to 0 just above, so each hex digit is shifted into a fresh
                // value.
                i = in.read();
                bytesRead++;
                
                // Same stop characters as the first length line, with end of stream checked in the
                // loop condition.
                while (i != 0x3B
                        && i != 0x0D //{cr}
                        && i != 0x0A //{nl}
                        && i != -1
                        ) {

                    if ((byte) i == 0x20) { // {space}

                        // skip

                    } else {
                        chunkLength = this.appendChunkLengthDigit(chunkLength, (byte) i);
                    }

                    i = in.read();
                    bytesRead++;
                }
                if (i == -1) {
                    failureException = new IOException("unable to read next chunk size - \";\" or <cr> expected");
                	responseHttpStatusCode = -8;
                    return;
                }

                // Passes over extension text up to the CR of the length line.
                while (i != 0x0D) { // {cr}

                    i = in.read();
                    bytesRead++;
                    if (i == -1) {
                        failureException = new IOException("unable to read next chunk length terminator - <cr> expected");
                        responseHttpStatusCode = -8;
                        return;
                    }
                }

                // expect <nl>
                i = in.read();
                bytesRead++;
                if (i == -1) {
                    failureException = new IOException("unable to read next chunk length terminator - <nl> expected");
                    responseHttpStatusCode = -8;
                    return;

                } else if (i != (byte) 0x0A) { // {nl}
                    failureException = new ChunkedTransferEncodingProtocolViolationException("invalid char at end of chunk length line - <nl> expected. Received: '" + (char) i + "' [" + i + "]");
                    responseHttpStatusCode = -7;
                    return;
                }

                responseContentPerformanceData.addReceiveSegmentInfo(receiveSegmentStartTime, System.nanoTime() - receiveSegmentStartTime, bytesRead, true);

            } else {
                break; // break out of while chunkLength
            }               

        }//while chunkLength
        
        // Read terminating {cr}{nl} at end of chunked data (0 chunk-length)
        if (!abortChunkedTransfer) {
            
            // After the zero-length chunk, any bytes up to the first CR are skipped, then that CR
            // must be followed by LF.
            receiveSegmentStartTime = System.nanoTime();
            bytesRead = 0;
            
            i = in.read();
            bytesRead++;
            while (i != -1 && i != 0x0D) { // {cr}
                i = in.read();
                bytesRead++;
            }
            if (i == -1) {
                failureException = new IOException("unable to read end of chunk trailer - <cr> expected.");
                responseHttpStatusCode = -8;
                return;
            }

            // expect <nl> - terminator = CRLF
            if (i != -1) {
                i = in.read();
                bytesRead++;
                if (i == -1) {
                    failureException = new IOException("unable to read end of chunk trailer - <nl> expected.");
                    responseHttpStatusCode = -8;
                    return;

                } else if (i != (byte) 0x0A) { // {nl}
                    failureException = new ChunkedTransferEncodingProtocolViolationException("invalid char at end of chunk trailer - <nl> expected. Received: '" + (char) i + "' [" + i + "]");
                    responseHttpStatusCode = -7;
                    return;
                }
            }

            responseContentPerformanceData.addReceiveSegmentInfo(receiveSegmentStartTime, System.nanoTime() - receiveSegmentStartTime, bytesRead, true);
        }
        
        // The receive time is recorded only on this full path; early returns above leave it at -1.
        responseContentReceiveTime = (System.nanoTime() - startReceive) / 1000000;
        
        //
        // merge to one byte[] array
        //
        responseContentLength = 0;
        {
            Object arr[] = chunksArray.toArray(); // chunk arrays
            for(int z=0; z<arr.length; z++) {
                byte bArr[] = (byte[]) arr[z];
                responseContentLength = responseContentLength + bArr.length;
            }

            int destPos = 0;
            responseContent = new byte[responseContentLength];
            for(int z=0; z<arr.length; z++) {
                byte zArr[] = (byte[]) arr[z];
                System.arraycopy(zArr, 0, responseContent, destPos, zArr.length);
                destPos = destPos + zArr.length;
            }
        }

        // The merged data can be one byte larger than the limit when the limit was 0, since the
        // buffer size is at least one, so it is trimmed here.
        if (limitMaxReceivedContentSize != -1 && responseContentLength > limitMaxReceivedContentSize) {
            // cut content
            byte cutContentArray[] = new byte[limitMaxReceivedContentSize];
            System.arraycopy(responseContent, 0, cutContentArray, 0, limitMaxReceivedContentSize);
            responseContent = cutContentArray;
            responseContentLength = responseContent.length;
        }
        
    }


    /**
     * Shifts one hex digit into the running length and rejects values above Integer.MAX_VALUE.
     * Example: "7FFFFFFF" reaches 134217727 before the last F, which passes the test since
     * (2147483647 - 15) / 16 is also 134217727, giving 2147483647; one more digit throws.
     */
    private static int appendChunkLengthDigit(int chunkLength, byte b) throws ChunkedTransferEncodingProtocolViolationException {
        int digit = asciiHextoHex(b);
        if (chunkLength > (Integer.MAX_VALUE - digit) / 16) {
            throw new ChunkedTransferEncodingProtocolViolationException("chunk size too large");
        }
        return chunkLength * 16 + digit;
    }


    /**
     * Maps '0'-'9' to 0-9 and 'A'-'F' or 'a'-'f' to 10-15; every other byte throws, so a non-hex
     * character in a chunk length ends the transfer through the exception.
     */
    private static byte asciiHextoHex(byte b) throws ChunkedTransferEncodingProtocolViolationException {

       if (b >= 0x30 && b <= 0x39) { // {0} ... {9}
           return ((byte) (b - (byte) 0x30));
               
      } else if (b >= 0x41 && b <= 0x46) { // {A} ... {F}
           return ((byte) (b - (byte) 0x41 + 10));

      } else if (b >= 0x61 && b <= 0x66) { // {a} ... {f}
           return ((byte) (b - (byte) 0x61 + 10));

      } else {
          ChunkedTransferEncodingProtocolViolationException ex = new ChunkedTransferEncodingProtocolViolationException("invalid ascii/hex chunk-size char: '" + (char) b + "'");
          // The stack trace is printed to standard error before the exception is thrown to the
          // caller.
          ex.printStackTrace();
          throw ex;
      }

    } //asciiHextoHex(byte)


    /**
     * Package-level accessors that report the step, status code and exception recorded when
     * reading failed.
     */
    int getFailedExecutionStep() {
        return(executionStep);
    }
    
    int getFailedResponseHttpStatusCode() {
        return(this.responseHttpStatusCode);
    }
    
    IOException getFailureException() {
        return(this.failureException);
    }
    
    /**
     * Returns received size, not stored size: stored bytes plus dropped bytes, or -1 if no content
     * was merged.
     */
    public long getContentLength() {
        if (responseContentLength == -1) {
            return(-1);
        } else {
            return (responseContentLength + nonStoredContentLength);
        }
    }
    
    public byte[] getContent() {
        return(responseContent);
    }
    
    /**
     * Replaces the content and its length; nonStoredContentLength is unchanged, so
     * getContentLength still adds any earlier dropped bytes.
     */
    public void setContentAfterURLCall(byte[] content) {
        this.responseContent = content;
        
        if (responseContent == null) {
            responseContentLength = -1;
        } else {
            responseContentLength = responseContent.length;
        }
    }
    
    public int getStoreMaxReceivedContentSize() {
        return(storeMaxReceivedContentSize);
    }
    
    public int getLimitMaxReceivedContentSize() {
        return(limitMaxReceivedContentSize);
    }
    
    public boolean storeMaxReceivedContentSizeLimitExceeded() {
        return(this.storeMaxReceivedContentSizeLimitExceeded);
    }
    
    public boolean limitMaxReceivedContentSizeLimitExceeded() {
        return(this.limitMaxReceivedContentSizeLimitExceeded);
    }
    
    public long getReceiveTime() {
        return(responseContentReceiveTime);
    }

    /**
     * Returns null when no timing segment was recorded, as on every path that returns before
     * reading content.
     */
    public HttpResponseContentPerformanceData getHttpResponseContentPerformanceData() {
        if (responseContentPerformanceData.getReceiveSegmentInfoList().size() == 0) { // no content was received
            return(null);
        } else {
            return(responseContentPerformanceData);
        }
    }
    
    
    /**
     * Passes the time offset on to the performance data, which holds all stored timestamps of this
     * content.
     */
    public void correctClusterMemberTime(long timeOffset) {
        if (responseContentPerformanceData != null) {
            responseContentPerformanceData.correctClusterMemberTime(timeOffset);
        }
    }

   
    /**
     * Prints the fields to standard output and decodes the content as UTF-8 for display.
     */
    public void dump() throws UnsupportedEncodingException {
        System.out.println("storeMaxReceivedContentSize = " + storeMaxReceivedContentSize);
        System.out.println("limitMaxReceivedContentSize = " + limitMaxReceivedContentSize);

        System.out.println("executionStep = " + HttpTestURL.executionStepToString(executionStep));
        System.out.println("failureException = " + failureException);
        System.out.println("responseHttpStatusCode = " + responseHttpStatusCode);

        System.out.println("storeMaxReceivedContentSizeLimitExceeded = " + storeMaxReceivedContentSizeLimitExceeded);
        System.out.println("limitMaxReceivedContentSizeLimitExceeded = " + limitMaxReceivedContentSizeLimitExceeded);
        System.out.println("responseContentLength = " + responseContentLength);
        System.out.println("nonStoredContentLength = " + nonStoredContentLength);
        
        if (responseContent != null) {
            System.out.println("responseContent = " + new String(responseContent, "UTF-8"));
        }
        
        System.out.println("responseContentReceiveTime = " + responseContentReceiveTime);
        
    }//dump()
    

   /**
    * The field order here must match readObject exactly; the failure fields and executionStep are
    * not written.
    */
   void writeObject(DataOutputStream dos) throws IOException {

        // The version tag is written first so readObject can choose which fields to expect.
        ObjectTransfer.writeObjectString(dos, "V5.4-I"); // includes responseContentPerformanceData
        
		dos.writeInt(storeMaxReceivedContentSize);

		dos.writeInt(limitMaxReceivedContentSize);
        
        dos.writeBoolean(storeMaxReceivedContentSizeLimitExceeded);
        dos.writeBoolean(limitMaxReceivedContentSizeLimitExceeded);
        dos.writeInt(responseContentLength);

        dos.writeLong(nonStoredContentLength);

		ObjectTransfer.writeObjectByteArray(dos, responseContent);

        dos.writeLong(responseContentReceiveTime);
        
        responseContentPerformanceData.writeObject(dos);

   }

	/**
	 * Versions are compared as strings with compareTo, so the ordering follows character order of
	 * the tags; fields an older tag lacks keep their current values.
	 */
	void readObject(DataInputStream dis) throws IOException {

            String version = ObjectTransfer.readObjectString(dis);
            
       // Older tags carry neither the two size settings nor the two exceeded flags.
       if (version.compareTo("V4.2-W") >= 0) {
        storeMaxReceivedContentSize = dis.readInt();

        limitMaxReceivedContentSize = dis.readInt();
        
        storeMaxReceivedContentSizeLimitExceeded = dis.readBoolean();
        limitMaxReceivedContentSizeLimitExceeded = dis.readBoolean();
       }
        
        responseContentLength = dis.readInt();
        
       if (version.compareTo("V4.2-W") >= 0) {
        nonStoredContentLength = dis.readLong();
       }

        responseContent = ObjectTransfer.readObjectByteArray(dis);
        
        responseContentReceiveTime = dis.readLong();

       // Performance data is read only for tags from "V4.5-I" on; otherwise the object created by
       // the field initializer stays in place.
       if (version.compareTo("V4.5-I") >= 0) {
           responseContentPerformanceData = new HttpResponseContentPerformanceData();
           responseContentPerformanceData.readObject(dis);
       }
	}
    
}//class HttpResponseContent
