/* Stand-in for libiconv, the native library that ZBar's Java binding loads (System.loadLibrary("iconv")).
 * Decoding here is done by the ZBar stand-in in Java (stubs/java/net/sourceforge/zbar), so the library
 * only has to load: it exports nothing. Built by build/native.sh into target/native/libiconv.so. */
