// Stand-in for ExoPlayer 1.x, which no registry here serves: see the README.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.AssetDataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** Reads an MP4 through its data source; only the duration is extracted. */
public class ExtractorSampleSource {
    private final Uri uri;
    private final AssetDataSource dataSource;

    /**
     * The allocator and requested buffer size are ignored in this stub; the library's source loads
     * samples into allocator memory up to that buffer size.
     */
    public ExtractorSampleSource(Uri uri, AssetDataSource dataSource, DefaultAllocator allocator,
            int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    /** The duration in ms from the movie header (moov/mvhd). */
    public long readDurationMs() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = dataSource.open(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        ByteBuffer data = ByteBuffer.wrap(bytes.toByteArray());
        ByteBuffer moov = findBox(data, "moov");
        ByteBuffer mvhd = moov == null ? null : findBox(moov, "mvhd");
        if (mvhd == null) {
            throw new IOException("No mvhd box in " + uri);
        }
        int version = mvhd.get();
        mvhd.position(version == 1 ? 20 : 12);
        long timescale = mvhd.getInt() & 0xFFFFFFFFL;
        long duration = version == 1 ? mvhd.getLong() : mvhd.getInt() & 0xFFFFFFFFL;
        return duration * 1000 / timescale;
    }

    /** The body of the first box of that type among the boxes in data. */
    private static ByteBuffer findBox(ByteBuffer data, String type) throws IOException {
        while (data.remaining() >= 8) {
            int start = data.position();
            long size = data.getInt() & 0xFFFFFFFFL;
            byte[] name = new byte[4];
            data.get(name);
            int header = 8;
            if (size == 1) {
                size = data.getLong();
                header = 16;
            } else if (size == 0) {
                size = data.limit() - start;
            }
            if (size < header || start + size > data.limit()) {
                throw new IOException("Malformed MP4 box");
            }
            if (new String(name, "US-ASCII").equals(type)) {
                ByteBuffer body = data.duplicate();
                body.position(start + header).limit((int) (start + size));
                return body.slice();
            }
            data.position((int) (start + size));
        }
        return null;
    }
}
