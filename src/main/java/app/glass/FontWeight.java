/*
 * A font weight wraps an int in the range 1 to 1000. There is a constant for every hundred from
 * 100 to 900, plus named aliases that point at those same instances. Ordering, equality and hash
 * all use only the numeric weight, so new FontWeight(700) equals Bold even though it is a
 * different object. values lists the nine named weights from lightest to heaviest. The static
 * accessors and their Companion getters all return these shared constants.
 */
package app.glass;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FontWeight implements Comparable {
    public static final Companion Companion = new Companion(null);
    public static final FontWeight Weight100 = new FontWeight(100);
    public static final FontWeight Weight200 = new FontWeight(200);
    public static final FontWeight Weight300 = new FontWeight(300);
    public static final FontWeight Weight400 = new FontWeight(400);
    public static final FontWeight Weight500 = new FontWeight(500);
    public static final FontWeight Weight600 = new FontWeight(600);
    public static final FontWeight Weight700 = new FontWeight(700);
    public static final FontWeight Weight800 = new FontWeight(800);
    public static final FontWeight Weight900 = new FontWeight(900);
    /**
     * Each alias is the same object as its numbered constant, so Bold == Weight700 holds even by
     * reference.
     */
    public static final FontWeight Thin = FontWeight.Weight100;
    public static final FontWeight ExtraLight = FontWeight.Weight200;
    public static final FontWeight Light = FontWeight.Weight300;
    public static final FontWeight Normal = FontWeight.Weight400;
    public static final FontWeight Medium = FontWeight.Weight500;
    public static final FontWeight SemiBold = FontWeight.Weight600;
    public static final FontWeight Bold = FontWeight.Weight700;
    public static final FontWeight ExtraBold = FontWeight.Weight800;
    public static final FontWeight Black = FontWeight.Weight900;
    /**
     * Listed in ascending weight order, Thin (100) to Black (900).
     */
    public static final List values = CollectionsKt.listOf(new FontWeight[]{FontWeight.Thin, FontWeight.ExtraLight, FontWeight.Light, FontWeight.Normal, FontWeight.Medium, FontWeight.SemiBold, FontWeight.Bold, FontWeight.ExtraBold, FontWeight.Black});

    public final int weight;

    public static final FontWeight medium() {
        return Medium;
    }

    public static final FontWeight normal() {
        return Normal;
    }

    public static final FontWeight weight400() {
        return Weight400;
    }

    public static final FontWeight weight500() {
        return Weight500;
    }

    public static final FontWeight weight600() {
        return Weight600;
    }

    public static final FontWeight weight700() {
        return Weight700;
    }

    public static final FontWeight weight800() {
        return Weight800;
    }

    public int compareWeight(FontWeight other) {
        return Intrinsics.compare(weight, other.weight);
    }

    @Override
    public int compareTo(Object other) {
        // Passing anything that is not a FontWeight throws ClassCastException from the cast.
        return compareWeight((FontWeight) other);
    }

    public final int getWeight() {
        return weight;
    }

    public String toString() {
        return "FontWeight(weight=" + weight + ')';
    }

    public int hashCode() {
        // The weight itself serves as the hash, which matches equals comparing only the weight.
        return weight;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FontWeight)) {
            return false;
        }
        return weight == ((FontWeight) obj).weight;
    }

    public FontWeight(int i) {
        this.weight = i;
        // Accepts 1 through 1000 inclusive; 0 or 1001 reaches Preconditions.require with a message
        // carrying the bad value. The field is assigned before this check runs.
        if (!(1 <= i && i < 1001)) {
            Preconditions2.failIllegalArgument("Font weight can be in range [1, 1000]. Current value: " + i);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultconstructormarker) {
            this();
        }

        public Companion() {
        }

        public final FontWeight getMedium() {
            return FontWeight.medium();
        }

        public final FontWeight getNormal() {
            return FontWeight.normal();
        }

        public final FontWeight getWeight400() {
            return FontWeight.weight400();
        }

        public final FontWeight getWeight500() {
            return FontWeight.weight500();
        }

        public final FontWeight getWeight600() {
            return FontWeight.weight600();
        }

        public final FontWeight getWeight700() {
            return FontWeight.weight700();
        }

        public final FontWeight getWeight800() {
            return FontWeight.weight800();
        }
    }
}
