/*
 * Parses strings into Integer or Long in radix 10 or a given radix. The parsers return null,
 * rather than throwing, for empty input, a lone sign, a bad character or overflow. Each walks the
 * digits once and checks for overflow before every multiply and subtract. numberFormatError is the
 * throwing counterpart and never returns normally.
 */
package app.glass;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

public abstract class StringNumberParser {

    public static final Void numberFormatError(String input) {
        throw new NumberFormatException("Invalid number format: '" + input + "'");
    }

    public static Integer toIntOrNull(String s) {
        return toIntOrNull(s, 10);
    }

    public static Long toLongOrNull(String s) {
        return toLongRadixOrNull(s, 10);
    }

    // Accumulates the value as a negative number so that the minimum value can be parsed without overflow
    public static final Integer toIntOrNull(String s, int i) {
        CharsKt.checkRadix(i);
        int length = s.length();
        if (length == 0) {
            return null;
        }
        int result = 0;
        char firstChar = s.charAt(0);
        // The bound for positive input is -Integer.MAX_VALUE; a leading '-' widens it to
        // Integer.MIN_VALUE.
        int limit = -2147483647;
        int index;
        boolean negative;
        // Any first character below '0' must be a sign followed by at least one digit; any other
        // such character returns null.
        if (Intrinsics.compare(firstChar, 48) < 0) {
            index = 1;
            if (length == 1) {
                return null;
            }
            if (firstChar != '+') {
                if (firstChar != '-') {
                    return null;
                }
                limit = Integer.MIN_VALUE;
                negative = true;
            } else {
                negative = false;
            }
        } else {
            negative = false;
            index = 0;
        }
        // The initial value is only a cheap first bound. The first time result drops below it, the
        // exact limit / radix replaces it, and if result is still below that exact bound, or drops
        // below it on a later digit, the method returns null.
        int limitForMultiply = -59652323;
        for (; index < length; index++) {
            int digit = CharsKt.digitOf(s.charAt(index), i);
            if (digit < 0) {
                return null;
            }
            if (result < limitForMultiply) {
                if (limitForMultiply != -59652323) {
                    return null;
                }
                limitForMultiply = limit / i;
                if (result < limitForMultiply) {
                    return null;
                }
            }
            int scaled = result * i;
            // Example: "2147483648" reaches result -214748364 after nine digits, so scaled is
            // -2147483640, which is below limit + 8 = -2147483639, and the method returns null.
            // With a leading '-', the bound becomes -2147483640, and the method returns
            // Integer.MIN_VALUE.
            if (scaled < limit + digit) {
                return null;
            }
            result = scaled - digit;
        }
        if (negative) {
            return result;
        }
        // Negating is always in range here, because positive input is stopped at
        // -Integer.MAX_VALUE.
        return -result;
    }

    // Accumulates the value as a negative number so that the minimum value can be parsed without overflow
    public static Long toLongRadixOrNull(String s, int i) {
        CharsKt.checkRadix(i);
        int length = s.length();
        if (length == 0) {
            return null;
        }
        int index = 0;
        char firstChar = s.charAt(0);
        long limit = -9223372036854775807L;
        boolean negative;
        if (Intrinsics.compare(firstChar, 48) < 0) {
            // negative starts true for any sign character and is set back to false for '+'; both
            // valid signs skip index 0.
            negative = true;
            if (length == 1) {
                return null;
            }
            if (firstChar != '+') {
                if (firstChar != '-') {
                    return null;
                }
                limit = Long.MIN_VALUE;
                index = 1;
            } else {
                negative = false;
                index = 1;
            }
        } else {
            negative = false;
        }
        long result = 0L;
        long limitForMultiply = -256204778801521550L;
        for (; index < length; index++) {
            int digit = CharsKt.digitOf(s.charAt(index), i);
            if (digit < 0) {
                return null;
            }
            if (result < limitForMultiply) {
                if (limitForMultiply != -256204778801521550L) {
                    return null;
                }
                limitForMultiply = limit / i;
                if (result < limitForMultiply) {
                    return null;
                }
            }
            long scaled = result * i;
            long digitValue = digit;
            // Same check as the int version, so "-9223372036854775808" parses to Long.MIN_VALUE,
            // while the same digits without the sign return null.
            if (scaled < limit + digitValue) {
                return null;
            }
            result = scaled - digitValue;
        }
        if (negative) {
            return result;
        }
        return -result;
    }
}
