/*
 * Static helpers that work on a Buffer made of a circular list of Segments. readUtf8Line consumes
 * one line whose terminator position is already known. selectPrefix matches the buffered bytes
 * against the flattened trie of an Options set without consuming anything.
 */
package app.glass;

import java.io.EOFException;

import okio.Buffer;
import okio.Options;
import okio.Segment;
import okio._JvmPlatformKt;

public abstract class BufferUtils {
    /**
     * Returns the shared array itself rather than a copy, so a caller that writes into it changes
     * it for every user.
     */
    public static final byte[] getHexDigits() {
        return HEX_DIGITS;
    }

    /**
     * newline must be the index of the '\n' byte. For "ab\r\n", newline is 3 and byte 2 is 13, so
     * "ab" is read and both terminator bytes are skipped. For "ab\n", "ab" is read and one byte is
     * skipped.
     */
    public static final String readUtf8Line(Buffer source, long newline) throws EOFException {
        String line;
        // a "\r\n" terminator drops both characters
        if (newline > 0L && source.getByte(newline - 1L) == 13) {
            line = source.readUtf8(newline - 1L);
            source.skip(2L);
        } else {
            line = source.readUtf8(newline);
            source.skip(1L);
        }

        return line;
    }

    /**
     * Bit 2 of mask forces selectTruncated to false.
     */
    public static int selectPrefixDefault(Buffer source, Options options, boolean selectTruncated, int mask, Object marker) {
        if ((mask & 2) != 0) {
            selectTruncated = false;
        }

        return selectPrefix(source, options, selectTruncated);
    }

    /**
     * Walks the options trie over the buffered bytes and returns the index of the
     * longest matching option, -1 if none matches, or -2 if the buffer ends before
     * a match is decided and {@code selectTruncated} is set.
     */
    public static final int selectPrefix(Buffer source, Options options, boolean selectTruncated) {
        // An empty buffer has no head segment, so the result depends only on selectTruncated.
        Segment head = source.head;
        if (head == null) {
            if (selectTruncated) {
                return -2;
            }
            return -1;
        }
        byte[] data = head.data;
        int pos = head.pos;
        int limit = head.limit;
        int[] trie = options.getTrie$okio();
        Segment segment = head;
        int prefixIndex = -1;
        int triePos = 0;

        navigate:
        while (true) {
            // Every trie node starts with two ints: scanOrSelect, then the index of an option that
            // ends at this node, or -1 if none does. The last such index seen is the longest match
            // so far.
            int nodeIndex = triePos + 1;
            int scanOrSelect = trie[triePos];
            triePos += 2;
            int possiblePrefixIndex = trie[nodeIndex];
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex;
            }
            if (segment == null) {
                break;
            }
            int nextStep;
            int nextPos;
            // A negative count means a scan node: that many bytes follow and must all match,
            // followed by one next step. A positive count means a select node: that many candidate
            // bytes follow, then the same number of next steps in matching order.
            if (scanOrSelect < 0) {
                // scan node: a run of bytes that must all match
                int trieLimit = triePos + scanOrSelect * -1;
                while (true) {
                    nextPos = pos + 1;
                    int current = data[pos] & 0xff;
                    int nextTriePos = triePos + 1;
                    if (current != trie[triePos]) {
                        return prefixIndex;
                    }
                    boolean scanComplete = nextTriePos == trieLimit;
                    if (nextPos == limit) {
                        // The segments form a ring, so coming back to head means every buffered
                        // byte has been read. Setting segment to null marks that end. If a scan is
                        // cut short there, the loop leaves through navigate and reports
                        // truncation.
                        segment = segment.next;
                        nextPos = segment.pos;
                        data = segment.data;
                        limit = segment.limit;
                        if (segment == head) {
                            if (!scanComplete) {
                                break navigate;
                            }
                            segment = null;
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[nextTriePos];
                        break;
                    }
                    pos = nextPos;
                    triePos = nextTriePos;
                }
            } else {
                // select node: choose one of several possible next bytes
                nextPos = pos + 1;
                int current = data[pos] & 0xff;
                int selectLimit = triePos + scanOrSelect;
                while (true) {
                    if (triePos == selectLimit) {
                        return prefixIndex;
                    }
                    if (current == trie[triePos]) {
                        nextStep = trie[triePos + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.next;
                            nextPos = segment.pos;
                            data = segment.data;
                            limit = segment.limit;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    triePos++;
                }
            }
            // A next step of zero or more is the index of the matched option. A negative step is
            // the negated trie position of the next node.
            if (nextStep >= 0) {
                return nextStep;
            }
            triePos = -nextStep;
            pos = nextPos;
        }
        if (selectTruncated) {
            return -2;
        }
        return prefixIndex;
    }

    public BufferUtils() {
    }

    public static final byte[] HEX_DIGITS = _JvmPlatformKt.asUtf8ToByteArray("0123456789abcdef");
}
