/*
 * Builds an APDU that carries up to three or four text lines, each cut to 21 characters and ended
 * by a carriage return. P1 and P2 come from the two flags. The text is turned into bytes only when
 * build runs, so a setSupportsUtf8 call made before then changes both the encoding and P2 of the
 * next build.
 */
package io.mpos.accessories.miura.messages.apdu;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public class DisplayLinesRequest extends MiuraRequestMessage {
    private final String[] lines;
    private final boolean threeLines;
    private boolean encrypted;

    public DisplayLinesRequest(String[] line1, boolean threeLines, boolean encrypted) {
        this.lines = line1;
        this.threeLines = threeLines;
        this.encrypted = encrypted;
    }

    /**
     * Overwrites the same flag the constructor sets, which picks both the byte encoding and P2 in
     * buildCommand.
     */
    public void setSupportsUtf8(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    protected ApduCommand buildCommand() {
        int numberOfLines = this.threeLines ? 3 : 4;
        StringBuilder builder = new StringBuilder();
        // Lines past the limit are dropped, and an empty array yields empty data; for example,
        // threeLines true with five inputs keeps only the first three.
        for (int i = 0; i < this.lines.length && i < numberOfLines; i++) {
            String line = this.lines[i];
            if (line.length() > 21) {
                line = line.substring(0, 21);
            }
            builder.append(line);
            builder.append('\r');
        }
        byte[] asciiData = EnDecodeHelper.toWindowsCP1252(builder.toString());
        // With the flag set, the text goes out in the platform default charset and P2 is 0x80;
        // otherwise the Windows-1252 bytes are sent and P2 is 0x00, while P1 is 1 only for three
        // lines.
        byte[] dataString = encrypted ? builder.toString().getBytes() : asciiData;
        return command((byte) 0xd2, (byte) 0x01, threeLines ? (byte) 1 : (byte) 0, encrypted ? (byte) 0x80 : (byte) 0x00, dataString);
    }
}
