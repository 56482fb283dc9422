package io.mpos.shared.helper;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * Decodes Base64 text (RFC 2045: line breaks and other characters outside the alphabet are
 * skipped) while it is read.
 */
public class BASE64DecoderStream extends FilterInputStream {

    public BASE64DecoderStream(InputStream in, boolean ignoreErrors) {
        super(Base64.getMimeDecoder().wrap(in));
    }
}
