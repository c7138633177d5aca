/*
 * Immutable holder for one set of checksum and digest results: two numeric checksums and five
 * digest strings.
 */
package com.Norlarel.FileIO;

public class CRCandDigestList {
    public final long adler32;
    public final long crc32;

    /**
     * Each digest is stored as whatever string the creator passes; no format is checked here.
     */
    public final String digestSHA1;
    public final String digestMD5;
    public final String digestSHA256;
    public final String digestSHA384;
    public final String digestSHA512;

    public CRCandDigestList(long adler32, long crc32, String digestSHA1,
        String digestMD5, String digestSHA256, String digestSHA384,
        String digestSHA512) {
        this.adler32 = adler32;
        this.crc32 = crc32;
        this.digestSHA1 = digestSHA1;
        this.digestMD5 = digestMD5;
        this.digestSHA256 = digestSHA256;
        this.digestSHA384 = digestSHA384;
        this.digestSHA512 = digestSHA512;
    }
}
