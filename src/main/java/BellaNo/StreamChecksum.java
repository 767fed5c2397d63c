package BellaNo;

import org.apache.commons.codec.digest.XXHash32;

/** Streaming XXH32 as the LZ4 frame format uses it; getValue is unsigned. */
class StreamChecksum extends XXHash32 {
    StreamChecksum(int seed) {
        super(seed);
    }

    void updateByte(int b) {
        update(b);
    }
}
