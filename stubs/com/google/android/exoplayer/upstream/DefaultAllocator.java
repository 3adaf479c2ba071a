// Stand-in for ExoPlayer 1.x, which no registry here serves: see the README.
package com.google.android.exoplayer.upstream;

/** The stand-in buffers nothing, so the allocator only keeps its size. */
public class DefaultAllocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
