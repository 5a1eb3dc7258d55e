// Stand-in for the Google Analytics shared proto types: the Value message the (unused) AnalyticsProto
// messages hold, with its EMPTY_ARRAY.
package com.google.analytics.shared.proto.types;

public interface ValueTypes {

    final class Value extends com.google.tagmanager.protobuf.nano.ExtendableMessageNano {

        public static final Value[] EMPTY_ARRAY = new Value[0];
    }
}
