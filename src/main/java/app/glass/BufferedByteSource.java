/*
 * Contract for a byte source that is also an NIO ReadableByteChannel. It offers typed reads, line
 * reads and option matching, and exposes the SegmentBuffer and an InputStream view.
 */
package app.glass;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Options;
import okio.Sink;
import okio.Source;

public interface BufferedByteSource extends Source, ReadableByteChannel {
    int selectOption(Options options);

    long readAll(Sink sink);

    boolean rangeEquals(long offset, ByteString bytes);

    /**
     * Reads that need a fixed number of bytes declare EOFException, so callers must handle a
     * source that ends too soon.
     */
    byte readByte() throws EOFException;

    boolean exhausted();

    byte[] readByteArray();

    byte[] readByteArray(long byteCount) throws EOFException;

    long readDecimalLong() throws EOFException;

    Buffer getBuffer();

    InputStream inputStream();

    short readShort() throws EOFException;

    String readString(Charset charset);

    ByteString readByteString() throws EOFException;

    String readUtf8Line() throws EOFException;

    String readUtf8LineStrict(long limit);

    ByteString readByteString(long byteCount) throws EOFException;

    long readHexadecimalUnsignedLong() throws EOFException;

    void skip(long byteCount);

    int readInt() throws EOFException;

    void require(long byteCount) throws EOFException;

    /**
     * Two readUtf8LineStrict overloads exist, one with a long limit and one without.
     */
    String readUtf8LineStrict();
}
