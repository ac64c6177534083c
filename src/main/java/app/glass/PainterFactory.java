/*
 * Supplies the default way of building a yg8 node from a vk input.
 */
package app.glass;

public interface PainterFactory {
    Companion COMPANION = Companion.INSTANCE;

    yg8 createNode(vk input);

    final class Companion {
        /**
         * A shared factory that delegates to createNodeStatic, which pairs the input with the
         * value from fi5.a_4.a().
         */
        public static final PainterFactory factory = input -> createNodeStatic(input);
        public static final Companion INSTANCE = new Companion();

        public static final yg8 createNodeStatic(vk input) {
            return new yg8(input, fi5.a_4.a());
        }

        public final PainterFactory getFactory() {
            return factory;
        }
    }
}
