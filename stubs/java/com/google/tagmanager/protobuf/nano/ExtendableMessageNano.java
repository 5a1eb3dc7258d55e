// Stand-in for the Google Tag Manager nano protobuf runtime's ExtendableMessageNano: just what the
// (unused) AnalyticsProto messages need to compile, the unknown-field list they compare and hash.
package com.google.tagmanager.protobuf.nano;

import java.util.List;

public abstract class ExtendableMessageNano {

    protected List<Object> unknownFieldData;
}
