/*
 * protobuf-javalite's GeneratedMessageLite with the two members GeneratedMessageInfoFactory uses,
 * which the library keeps package-private: p(type) is a message class's default instance and i()
 * builds that message's schema info.
 */
package app.glass;

import com.google.protobuf.Internal;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class GeneratedMessageLite<M extends GeneratedMessageLite<M, B>, B extends com.google.protobuf.GeneratedMessageLite.Builder<M, B>>
        extends com.google.protobuf.GeneratedMessageLite<M, B> {

    public static GeneratedMessageLite p(Class<? extends GeneratedMessageLite> type) {
        return (GeneratedMessageLite) Internal.getDefaultInstance((Class) type);
    }

    public Object i() {
        return dynamicMethod(MethodToInvoke.BUILD_MESSAGE_INFO);
    }
}
