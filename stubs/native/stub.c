/* Stand-in for the vendor's native libraries (libvoiceRecog.so, libiconv.so): the app only loads them. */
int stub_native_loaded(void) { return 1; }
