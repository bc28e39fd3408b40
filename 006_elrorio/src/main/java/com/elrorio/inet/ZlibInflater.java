/*
 * Drives the zlib wrapper around deflate data as a state machine held in state: inflate reads the
 * two header bytes, an optional four-byte dictionary checksum, hands compressed blocks to
 * InflateBlocks, then reads and compares the four-byte trailer checksum. Each state consumes at
 * most one input byte before falling into the next and returns when input runs out, so inflate can
 * be called again with more input and resumes where it stopped. Call init first; after Z_NEED_DICT
 * the caller must supply setDictionary before inflating further, and sync can search ahead for a
 * marker after bad block data. init writes its mode to this object and reads it back through
 * z.inflateState, so z.inflateState must be this instance.
 */
package com.elrorio.inet;

final class ZlibInflater {
    /**
     * Flush modes a caller passes to inflate; inflate only tells Z_FINISH apart from the rest.
     */
    static final int Z_NO_FLUSH = 0;
    static final int Z_PARTIAL_FLUSH = 1;
    static final int Z_SYNC_FLUSH = 2;
    static final int Z_FULL_FLUSH = 3;
    static final int Z_FINISH = 4;

    private static final int MAX_WBITS = 15; // 32K LZ77 window
    private static final int Z_DEFLATED = 8;
    /**
     * zlib status codes returned by the methods below.
     */
    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_NEED_DICT = 2;
    private static final int Z_ERRNO = -1;
    private static final int Z_STREAM_ERROR = -2;
    private static final int Z_DATA_ERROR = -3;
    private static final int Z_MEM_ERROR = -4;
    private static final int Z_BUF_ERROR = -5;
    private static final int Z_VERSION_ERROR = -6;

    /**
     * States of inflate in stream order; STATE_DICT_BYTE1 to STATE_DICT_BYTE3 and STATE_IDLE read
     * the four dictionary checksum bytes, STATE_CHECK_BYTE1 to STATE_CHECK_BYTE4 the trailer.
     */
    private static final int STATE_CMF = 0;
    private static final int STATE_FLG = 1;
    private static final int STATE_DICT_BYTE1 = 2;
    private static final int STATE_DICT_BYTE2 = 3;
    private static final int STATE_DICT_BYTE3 = 4;
    private static final int STATE_IDLE = 5;
    private static final int STATE_NEED_DICT = 6;
    private static final int STATE_BLOCKS = 7;
    private static final int STATE_CHECK_BYTE1 = 8;
    private static final int STATE_CHECK_BYTE2 = 9;
    private static final int STATE_CHECK_BYTE3 = 10;
    private static final int STATE_CHECK_BYTE4 = 11;
    private static final int STATE_DONE = 12;
    private static final int STATE_BAD = 13;


    int state; // STATE_*

    /**
     * Kept across calls because the FLG check needs it together with the next byte.
     */
    int cmf;  // first header byte (compression method and info)

    /**
     * One-element array so InflateBlocks.reset can be handed a slot; the trailer is compared
     * against its first entry.
     */
    long[] expectedChecksum = new long[1];
    /**
     * Accumulates four big-endian bytes, first the dictionary checksum and later the trailer.
     */
    long checksum;
    /**
     * Marker progress for sync; header and trailer errors set it to 5 and block errors set it to
     * 0, which decides whether sync can recover.
     */
    int matchCount;       // sync marker bytes matched so far

    /**
     * Nonzero when init got negative window bits; then no header or trailer is read.
     */
    int noWrap;          // flag for no wrapper
    int windowBits;          // log2(wnd_size)  (8..15)
    InflateBlocks blocks; // current inflate blocks state

    private static final int WINDOW_MASK_BITS = 32;

    private static byte[] syncMarker = new byte[]{};

    private static final String[] errorMessages = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    /**
     * Returns the stream to its first state, the header, or the blocks directly in nowrap mode,
     * and clears the totals and message; the blocks must already exist, as init sets them up.
     */
    int reset(ZStreamState z) {
        if(z == null || z.inflateState == null) {
            return Z_STREAM_ERROR;
        }
        z.totalOut = z.totalIn = 0;
        z.msg = null;
        z.inflateState.state = (z.inflateState.noWrap != 0 ? STATE_BLOCKS : STATE_CMF);
        z.inflateState.blocks.reset(z, null);
        return Z_OK;
    }

    /**
     * Frees the blocks if present; a second call finds blocks null and does nothing.
     */
    int end(ZStreamState z) {
        if(blocks != null)
            blocks.free(z);
        blocks = null;
        return Z_OK;
    }

    /**
     * Example: w = 15 gives a 32768-byte window with header, w = -15 the same window in nowrap
     * mode, and w = 7 or 16 ends the stream and returns Z_STREAM_ERROR.
     */
    int init(ZStreamState z, int w) {
        z.msg = null;
        blocks = null;

        // negative window bits select the nowrap mode (no zlib header or check)
        noWrap = 0;
        if(w < 0) {
            w = -w;
            noWrap = 1;
        }
        // set window size
        if(w < 8 || w > 15) {
            end(z);
            return Z_STREAM_ERROR;
        }
        windowBits = w;

        // In nowrap mode null replaces this as the second argument of InflateBlocks.
        z.inflateState.blocks =
                new InflateBlocks(z, z.inflateState.noWrap != 0 ? null : this,
                        1 << w);

        // reset state
        reset(z);
        return Z_OK;
    }

    int inflate(ZStreamState z, int f) {
        int r;
        int b;
        boolean restart = ZStreamState.restartFlag;

        if(z == null || z.inflateState == null || z.input == null)
            return Z_STREAM_ERROR;
        // f becomes the code to return once progress is made: Z_BUF_ERROR under Z_FINISH, else
        // Z_OK. r starts as Z_BUF_ERROR so a call that consumes no input reports a buffer error.
        f = f==Z_FINISH ? Z_BUF_ERROR : Z_OK;
        r = Z_BUF_ERROR;
        // The cases fall through, one state into the next. An error branch sets STATE_BAD and
        // breaks out of the switch, and the next loop pass returns Z_DATA_ERROR; when restartFlag
        // is true the break is skipped and execution continues into the following check.
        while(true) {
            switch(z.inflateState.state) {
                case STATE_CMF:
                    if(z.availIn==0)return r;
                    r=f;
                    z.availIn--;
                    z.totalIn++;
                    // The low four bits of CMF must be 8 (deflate), and the high four bits plus 8
                    // give the window log, which may not exceed windowBits; for example 0x78 gives
                    // method 8 and window log 15.
                    if(((z.inflateState.cmf=z.input[z.inputPos++])
                            &0xf)!= Z_DEFLATED) {
                        z.inflateState.state=STATE_BAD;
                        z.msg=errorMessages[2];
                        z.inflateState.matchCount=5;
                        if (!restart) break;
                    }
                    if((z.inflateState.cmf>>4)+8>z.inflateState.windowBits) {
                        z.inflateState.state=STATE_BAD;
                        z.msg=errorMessages[4];
                        z.inflateState.matchCount=5;
                        if (!restart) break;
                    }
                    z.inflateState.state=STATE_FLG;
                case STATE_FLG:
                    if(z.availIn==0)return r;
                    r=f;
                    z.availIn--;
                    z.totalIn++;
                    b=z.input[z.inputPos++]&0xff;

                    // CMF and FLG read as one big-endian 16-bit number must be a multiple of 31:
                    // 0x78 0x9C is 30876 = 31 × 996. Bit 0x20 of FLG asks for a preset dictionary;
                    // 0x9C has it clear, so that stream goes straight to STATE_BLOCKS.
                    if((((z.inflateState.cmf<<8)+b)%31)!=0){
                        z.inflateState.state=STATE_BAD;
                        z.msg=errorMessages[0];
                        z.inflateState.matchCount=5;
                        if (!restart) break;
                    }

                    if((b&0x20)==0){
                        z.inflateState.state=STATE_BLOCKS;
                        if (!restart) break;
                    }
                    z.inflateState.state= STATE_DICT_BYTE1;
                case STATE_DICT_BYTE1:
                    if(z.availIn==0)return r;
                    r=f;
                    z.availIn--;
                    z.totalIn++;
                    // Dictionary checksum, most significant byte first.
                    z.inflateState.checksum=
                            (((long)(z.input[z.inputPos++]&0xff))<<24)&0xff000000L;
                    z.inflateState.state= STATE_DICT_BYTE2;
                case STATE_DICT_BYTE2:
                    if(z.availIn==0)return r;
                    r=f;
                    z.availIn--;
                    z.totalIn++;
                    z.inflateState.checksum+=
                            ((z.input[z.inputPos++]&0xff)<<16)&0xff0000L;
                    z.inflateState.state= STATE_DICT_BYTE3;
                case STATE_DICT_BYTE3:
                    if(z.availIn==0)return r;
                    r=f;
                    z.availIn--;
                    z.totalIn++;
                    z.inflateState.checksum+= ((z.input[z.inputPos++]&0xff)<<8)&0xff00L;
                    z.inflateState.state= STATE_IDLE;
                case STATE_IDLE:
                    if(z.availIn==0)return r;
                    r=f;
                    z.availIn--;
                    z.totalIn++;
                    z.inflateState.checksum+=(z.input[z.inputPos++]&0xff);
                    // The dictionary checksum is published in z.adler for setDictionary to verify,
                    // and inflate stops with Z_NEED_DICT.
                    z.adler=z.inflateState.checksum;
                    z.inflateState.state= STATE_NEED_DICT;
                    return Z_NEED_DICT;
                // Reached only when inflate is called again without setDictionary.
                case STATE_NEED_DICT:
                    z.inflateState.state=STATE_BAD;
                    z.msg=errorMessages[3];
                    z.inflateState.matchCount=0;
                    return Z_STREAM_ERROR;
                case STATE_BLOCKS:

                    // Block errors set matchCount to 0 so sync may search for the next marker.
                    r=z.inflateState.blocks.process(z, r);
                    if(r==Z_DATA_ERROR){
                        z.inflateState.state=STATE_BAD;
                        z.inflateState.matchCount=0;
                        if (!restart) break;
                    }
                    // Z_OK from the blocks means progress and becomes f; any status other than
                    // stream end goes back to the caller.
                    if(r==Z_OK){
                        r=f;
                    }
                    if(r!=Z_STREAM_END){
                        return r;
                    }
                    r=f;
                    // expectedChecksum[0], handed to the blocks here, is what the trailer read
                    // below is compared with.
                    z.inflateState.blocks.reset(z, z.inflateState.expectedChecksum);
                    if(z.inflateState.noWrap!=0){
                        z.inflateState.state=STATE_DONE;
                        if (!restart) break;
                    }
                    z.inflateState.state= STATE_CHECK_BYTE1;
                case STATE_CHECK_BYTE1:
                    if(z.availIn==0)return r;
                    r=f;
                    z.availIn--;
                    z.totalIn++;
                    z.inflateState.checksum
                            =(((long)(z.input[z.inputPos++]&0xff))<<24)&0xff000000L;
                    z.inflateState.state= STATE_CHECK_BYTE2;
                case STATE_CHECK_BYTE2:
                    if(z.availIn==0)return r;
                    r=f;
                    z.availIn--;
                    z.totalIn++;
                    z.inflateState.checksum+=((z.input[z.inputPos++]&0xff)<<16)&0xff0000L;
                    z.inflateState.state= STATE_CHECK_BYTE3;
                case STATE_CHECK_BYTE3:
                    if(z.availIn==0)return r;
                    r=f;
                    z.availIn--;
                    z.totalIn++;
                    z.inflateState.checksum +=((z.input[z.inputPos++]&0xff)<<8)&0xff00L;
                    z.inflateState.state= STATE_CHECK_BYTE4;
                case STATE_CHECK_BYTE4:
                    if(z.availIn==0)return r;
                    r=f;
                    z.availIn--;
                    z.totalIn++;
                    z.inflateState.checksum += (z.input[z.inputPos++]&0xff);

                    // Only the low 32 bits of both values are compared.
                    if ((int)(z.inflateState.expectedChecksum[0])
                            != (int)(z.inflateState.checksum)) {
                        z.inflateState.state  = STATE_BAD;
                        z.msg = errorMessages[1];
                        z.inflateState.matchCount = 5;
                        if (!restart) break;
                    }

                    z.inflateState.state = STATE_DONE;
                // Once done, further calls keep returning Z_STREAM_END; after an error they keep
                // returning Z_DATA_ERROR.
                case STATE_DONE:
                    return Z_STREAM_END;
                case STATE_BAD:
                    return Z_DATA_ERROR;
                default:
                    return Z_STREAM_ERROR;
            }
        }
    }

    /**
     * Accepted only in STATE_NEED_DICT, and only when the dictionary's checksum, computed from
     * start value 1, equals the one read from the header.
     */
    int setDictionary(ZStreamState z, byte[] dictionary, int dictLength) {
        int index=0;
        int length = dictLength;
        if(z==null || z.inflateState==null
                || z.inflateState.state!= STATE_NEED_DICT) {
            return Z_STREAM_ERROR;
        }
        if(z.checksumCalc.calculate(1L,dictionary, 0, dictLength)!=z.adler){
            return Z_DATA_ERROR;
        }
        z.adler = z.checksumCalc.calculate(0, null, 0, 0);
        // Only the last window-minus-one bytes are kept: with windowBits 15 and a 40000-byte
        // dictionary, length becomes 32767 and index 7233.
        if(length>=(1<<z.inflateState.windowBits)){
            length=(1<<z.inflateState.windowBits)-1;
            index=dictLength-length;
        }
        z.inflateState.blocks.setDictionary(dictionary, index, length);
        z.inflateState.state = STATE_BLOCKS;
        return Z_OK;
    }

    /**
     * Scans the available input for the marker, keeping progress in matchCount so a later call
     * with more input resumes mid-marker. It forces STATE_BAD first; entering with matchCount 5
     * after a header or trailer error means the loop never runs and the result is Z_DATA_ERROR.
     */
    int sync(ZStreamState z) {

        boolean restart = ZStreamState.restartFlag;

        int n;       // number of bytes to look at
        int p;       // pointer to bytes
        int m;       // number of marker bytes found in a row
        long r, w;   // temporaries to save total_in and total_out

        // set up
        if(z == null || z.inflateState == null)
            return Z_STREAM_ERROR;
        if(z.inflateState.state != STATE_BAD) {
            z.inflateState.state = STATE_BAD;
            z.inflateState.matchCount = 0;
        }
        if((n = z.availIn) == 0)
            return Z_BUF_ERROR;
        p = z.inputPos;
        m = z.inflateState.matchCount;

        // search
        while(n != 0 && m < 4) {
            check: {
                if(z.input[p] == syncMarker[m]) {
                    m++;
                    if (!restart) {
                        break check;
                    }
                }
                if(z.input[p] != 0) {
                    m = 0;
                    if (restart) {
                        m = 4 - m;
                    }
                }
                else {
                    m = 4 - m;
                }
            }
            p++;
            n--;
            if (restart) {
                break;
            }
        }

        // restore
        z.totalIn += p - z.inputPos;
        z.inputPos = p;
        z.availIn = n;
        z.inflateState.matchCount = m;

        // return no joy or set up to restart on a new block
        if(m != 4) {
            return Z_DATA_ERROR;
        }
        // reset clears the totals, so they are saved and restored around it; decoding then resumes
        // at the block level without header checks.
        r = z.totalIn;  w = z.totalOut;
        reset(z);
        z.totalIn = r;  z.totalOut = w;
        z.inflateState.state = STATE_BLOCKS;
        return Z_OK;
    }

    /**
     * Returns Z_STREAM_ERROR when the stream, its state or its blocks are missing; otherwise the
     * blocks' running checksum.
     */
    int getAdler(ZStreamState z) {
        if(z == null || z.inflateState == null || z.inflateState.blocks == null)
            return Z_STREAM_ERROR;
        return z.inflateState.blocks.getAdler();
    }

    private static char[] toXorChars(String stringValue) {
        char[] stringChars = stringValue.toCharArray();
        if (stringChars.length == 1) {
            stringChars[0] ^= 30;
        }
        return stringChars;
    }

    /**
     * Builds errorMessages once at class load: each character is XORed with a constant chosen by
     * index modulo 5 and the result interned; toXorChars alters only one-character input.
     */
    private static String fromXorChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 117;
                    break;
                }
                case 1: {
                    chars[i] ^= 51;
                    break;
                }
                case 2: {
                    chars[i] ^= 34;
                    break;
                }
                case 3: {
                    chars[i] ^= 88;
                    break;
                }
                default: {
                    chars[i] ^= 30;
                }
            }
        }
        return new String(chars).intern();
    }
}
