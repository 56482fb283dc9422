package io.mpos.accessories.miura.modules;

import io.mpos.shared.helper.Log;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Joins chained ISO 7816 block frames into a single frame carrying the complete message.
 */
public class ChainedMessageReader {

    /**
     * Collects the INF bytes of chained frames between calls, so one reader must be used per
     * message stream.
     */
    private ByteArrayOutputStream buffer;

    public ChainedMessageReader(){
        this.buffer = new ByteArrayOutputStream();
    }

    private void queue(byte[] data){
        try {
            buffer.write(data);
        } catch (IOException e) {
            // A write failure is only logged, and the message is then assembled without that
            // frame's data.
            Log.e("MiuraChainedMessageReader", "queueing iso data failed", e);
        }
    }

    private boolean hasQueuedData(){
        return buffer.size() > 0;
    }

    private byte[] drainQueue(){
        byte[] data = buffer.toByteArray();
        // Emptied so that the next chain starts from an empty buffer and the next unchained frame
        // is not merged with old data.
        buffer.reset();
        return data;
    }

    /**
     * Returns null while the lowest PCB bit marks a frame as chained. The final frame of a chain
     * gets back the joined INF of all its frames. An unchained frame with nothing queued is
     * returned unchanged.
     */
    public IsoBlockFrame process(IsoBlockFrame isoBlockFrame) {
        /*
            CASE #1: first package of a package stream (chained and NO data queued yet)
            Action: Put the current data onto the buffer
            Return: null (more packages to follow)
         */
        if( (isoBlockFrame.getPcb() & 0x01) == 1 && !hasQueuedData() ){
            queue(isoBlockFrame.getInf());
            isoBlockFrame = null;
        }

        /*
            CASE #2: next package of a package stream (chained and data already queued up)
            Action: Put the current data onto the buffer
            Return: null (more packages to follow)
         */
        else if( (isoBlockFrame.getPcb() & 0x01) == 1 && hasQueuedData() ){
            queue(isoBlockFrame.getInf());
            isoBlockFrame = null;
        }

        /*
            CASE #3: end package of a package stream (not chained and data already queued up)
            Action: Put the current data onto the end of the buffer and return the complete message
            Return: Full ISO message
         */
        else if( hasQueuedData() ){
            queue(isoBlockFrame.getInf());
            byte[] completeISOMessage = drainQueue();
            // The joined frame takes the NAD and PCB of the final frame, not the first.
            isoBlockFrame = IsoBlockFrame.createUnsafeIsoBlockFrame(isoBlockFrame.getNad(), isoBlockFrame.getPcb(), completeISOMessage);
        }

        /*
            CASE #4: anything else, the frame is returned as is
         */

        return isoBlockFrame;
    }
}
