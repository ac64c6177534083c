/*
 * Validates UTF-8 bytes, measures them in UTF-16 units, and converts between hex characters and
 * nibble values. validUtf8Length decodes one code point at a time, using a fast inner loop for
 * runs of ASCII bytes. It stops as soon as the requested number of code points has been counted.
 * utf8Length and hexValue are thin aliases, and writeSegment hands a segment's bytes to a buffer.
 */
package app.glass;

import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;
import okio.ByteString;

public abstract class Utf8Util {
    /**
     * Lowercase digit table indexed by a value from 0 to 15, so index 10 is 'a'.
     */
    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final int utf8Length(byte[] bArr, int i) {
        return validUtf8Length(bArr, i);
    }

    public static final int hexValue(char c) {
        return parseHexDigit(c);
    }

    // Counts the UTF-16 chars spanned by the first i code points of the UTF-8 input.
    // Returns -1 if a malformed sequence or a disallowed control character comes first.
    public static final int validUtf8Length(byte[] bArr, int i) {
        int size = bArr.length;
        // i2 is the byte index, i3 the UTF-16 units counted so far, and i4 the code points
        // consumed so far.
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        while (i2 < size) {
            byte b = bArr[i2];
            if (b >= 0) {
                int i5 = i4 + 1;
                // The limit is checked before the byte is validated, so a bad byte just past the
                // i-th code point does not turn the result into -1.
                if (i4 == i) {
                    return i3;
                }
                int i6 = i2;
                // Line feed and carriage return are the only characters below 32 that pass; the
                // rest of that range, 127 to 159, and U+FFFD end the scan with -1.
                if ((b != 10 && b != 13 && ((b >= 0 && b < 32) || (127 <= b && b < 160))) || b == 65533) {
                    return -1;
                }
                int i7 = i3 + (b < 65536 ? 1 : 2);
                i2 = i6 + 1;
                while (i2 < size) {
                    byte b2 = bArr[i2];
                    if (b2 < 0) {
                        break;
                    }
                    i2++;
                    // After this increment i5 - 1 is the number of code points before this byte,
                    // so equality means the limit is already met and this byte is not counted.
                    i5++;
                    if (i5 - 1 == i) {
                        return i7;
                    }
                    if ((b2 != 10 && b2 != 13 && ((b2 >= 0 && b2 < 32) || (127 <= b2 && b2 < 160))) || b2 == 65533) {
                        return -1;
                    }
                    i7 += b2 < 65536 ? 1 : 2;
                }
                i3 = i7;
                i4 = i5;
            } else if ((b >> 5) == -2) {
                int i8 = i2 + 1;
                // A sequence cut off by the end of the input is malformed unless the limit was
                // already reached.
                if (size <= i8) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                byte b3 = bArr[i8];
                if (!((b3 & 192) == 128)) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                int i9 = (b3 ^ 3968) ^ (b << 6);
                // Values below 128 would be overlong encodings of ASCII, so they are rejected.
                if (i9 < 128) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                i4++;
                // Example with i = 1 on bytes 61 C3 A9: 'a' leaves i4 = 1 and i3 = 1; at C3 A9 i4
                // becomes 2, i4 - 1 equals 1, and 1 is returned without counting the decoded
                // character.
                if (i4 - 1 == i) {
                    return i3;
                }
                if ((i9 != 10 && i9 != 13 && ((i9 >= 0 && i9 < 32) || (127 <= i9 && i9 < 160))) || i9 == 65533) {
                    return -1;
                }
                i3 += i9 < 65536 ? 1 : 2;
                i2 += 2;
            } else if ((b >> 4) == -2) {
                int i10 = i2 + 2;
                if (size <= i10) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                byte b4 = bArr[i2 + 1];
                if (!((b4 & 192) == 128)) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                byte b5 = bArr[i10];
                if (!((b5 & 192) == 128)) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                int i11 = (((b5 ^ -123008) ^ (b4 << 6)) ^ (b << 12));
                // Three-byte form: values under 2048 are overlong, and 55296 to 57343 are
                // surrogate halves, which UTF-8 may not encode.
                if (i11 < 2048) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                if (55296 <= i11 && i11 < 57344) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                i4++;
                if (i4 - 1 == i) {
                    return i3;
                }
                if ((i11 != 10 && i11 != 13 && ((i11 >= 0 && i11 < 32) || (127 <= i11 && i11 < 160))) || i11 == 65533) {
                    return -1;
                }
                i3 += i11 < 65536 ? 1 : 2;
                i2 += 3;
            } else if ((b >> 3) == -2) {
                int i12 = i2 + 3;
                if (size <= i12) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                byte b6 = bArr[i2 + 1];
                if (!((b6 & 192) == 128)) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                byte b7 = bArr[i2 + 2];
                if (!((b7 & 192) == 128)) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                byte b8 = bArr[i12];
                if (!((b8 & 192) == 128)) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                int i13 = ((((b8 ^ 3678080) ^ (b7 << 6)) ^ (b6 << 12)) ^ (b << 18));
                // A four-byte value must fall in 65536 to 1114111 and outside the surrogates; such
                // a value always adds 2 UTF-16 units, a surrogate pair.
                if (i13 > 1114111) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                }
                if (55296 <= i13 && i13 < 57344) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                } else if (i13 < 65536) {
                    if (i4 == i) {
                        return i3;
                    }
                    return -1;
                } else {
                    i4++;
                    if (i4 - 1 == i) {
                        return i3;
                    }
                    if ((i13 != 10 && i13 != 13 && ((i13 >= 0 && i13 < 32) || (127 <= i13 && i13 < 160))) || i13 == 65533) {
                        return -1;
                    }
                    i3 += i13 < 65536 ? 1 : 2;
                    i2 += 4;
                }
            } else if (i4 == i) {
                return i3;
            } else {
                return -1;
            }
        }
        // If the input runs out before the limit, the units for the whole array are returned.
        return i3;
    }

    public static final void writeSegment(ByteString segment, Buffer buffer, int i, int i2) {
        Intrinsics.checkNotNullParameter(segment, "<this>");
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        // The offset and count go to buffer.write unchanged, together with segment.j(); no bounds
        // are checked here.
        buffer.write(segment.internalArray$okio(), i, i2);
    }

    public static final int parseHexDigit(char c) {
        // The ranges are half-open: ':' follows '9', and 'g' and 'G' follow 'f' and 'F'.
        // Subtracting 87 maps 'a' (97) to 10 and subtracting 55 maps 'A' (65) to 10, so 'c' gives
        // 12.
        if ('0' <= c && c < ':') {
            return c - 48;
        }
        if ('a' <= c && c < 'g') {
            return c - 87;
        }
        if ('A' > c || c >= 'G') {
            throw new IllegalArgumentException("Unexpected hex digit: " + c);
        }
        return c - 55;
    }

    public static final char[] getHexDigits() {
        // Returns the shared array itself, so a change made through it is seen by every user of
        // hexDigits.
        return hexDigits;
    }
}
