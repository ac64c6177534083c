/*
 * Supplies MessageInfo for message classes that extend GeneratedMessageLite and rejects every
 * other class.
 */
package app.glass;

public class GeneratedMessageInfoFactory implements MessageInfoFactory {
    public static final GeneratedMessageInfoFactory INSTANCE = new GeneratedMessageInfoFactory();

    public static GeneratedMessageInfoFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isSupported(Class messageType) {
        return GeneratedMessageLite.class.isAssignableFrom(messageType);
    }

    @Override
    public MessageInfo messageInfoFor(Class messageType) {
        // Unsupported types fail here with IllegalArgumentException, before any lookup is
        // attempted.
        if (!GeneratedMessageLite.class.isAssignableFrom(messageType)) {
            throw new IllegalArgumentException("Unsupported message type: "
                    + messageType.getName());
        }

        try {
            return (MessageInfo) GeneratedMessageLite.p(messageType.asSubclass(GeneratedMessageLite.class))
                    .i();
        } catch (Exception e) {
            // Any failure during the lookup is rethrown unchecked, and the original exception is
            // kept as the cause.
            throw new RuntimeException(
                    "Unable to get message info for " + messageType.getName(), e);
        }
    }
}
