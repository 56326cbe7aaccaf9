/* Stand-in for China Mobile's native library libmegjb.so: empty, so that System.loadLibrary("megjb") finds it. */
