// Stand-in for the Google Tag Manager nano protobuf runtime's WireFormatNano: the empty arrays that
// the (unused) AnalyticsProto messages start their repeated fields with.
package com.google.tagmanager.protobuf.nano;

public final class WireFormatNano {

    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private WireFormatNano() {
    }
}
