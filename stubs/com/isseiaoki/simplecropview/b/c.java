// Stand-in for SimpleCropView's load callback, called by the app under its short name
// com.isseiaoki.simplecropview.b.c: a() = the image could not be loaded, b() = it was loaded.
// Both arrive on the main thread.
package com.isseiaoki.simplecropview.b;

public interface c {
    void a();

    void b();
}
