/*
 * Moves frames between the service and an XMPP peer, numbering each outgoing frame by writing a
 * two-byte frame number over its first two bytes and reading that number back from incoming
 * frames, whose byte at index 3 marks an acknowledgement (1) or a data frame (3 or 4). Eighteen
 * transmit slots, each with a payload, the number of the frame last sent for it and a list of
 * dependent slots, are driven by a bitmask of active slots. tick() counts down wait timers and
 * resends the lowest active slot until an acknowledgement clears it. A static queue of pending
 * strings sends its head and removes it only when that frame is acknowledged. The slot list is
 * null until initSlots() builds it, and tick, activateSlot and acknowledgement handling all read
 * it.
 */
package ifac.td.taxi.transmission;

import com.cybevel.connection.ConnectionStatus;
import com.cybevel.connection.XmppConnectionManager;
import com.cybevel.connection.XmppMessageListener;
import com.td.taxi.ConversionUtils;
import com.td.taxi.DebugLog;

import ifac.td.taxi.data.fiscal.FiscalState;
import ifac.td.taxi.service.BravoService;
import ifac.td.taxi.view.activity.TDActivity;

import java.util.ArrayList;

public class TransmissionManager {
    /**
     * Set by startConnection once both texts and a context are present; canSend requires it, and
     * tick keeps calling startConnection until it is set.
     */
    private boolean xmppReady = false; // started?

    /**
     * After each slot send, tick first waits this many ticks for an acknowledgement and then
     * SEND_WAIT_TICKS more before resending; slot 4 uses half of each (4 and 4).
     */
    private static final int ACK_WAIT_TICKS = 8;
    private static final int SEND_WAIT_TICKS = 8;
    /**
     * Strings starting with this prefix are queued in pendingTransmissions instead of sent, and
     * initSlots restores a saved slot label only when it starts with it.
     */
    private static final String PREFIX = "";
    /**
     * Static, so it is shared by every instance; created on the first enqueue, and its head stays
     * in place until its frame is acknowledged in onAckReceived.
     */
    public static ArrayList<String> pendingTransmissions = null;
    /**
     * Zero means no pending negative acknowledgement; tick passes a nonzero value to
     * onNackReceived and then resets it to zero.
     */
    private static long nackedFrameNumber = 0;
    public static long getNackedFrameNumber() {
        return nackedFrameNumber;
    }
    /**
     * Only nonzero values are logged, so the reset to zero in tick adds nothing to the log.
     */
    public static void setNackedFrameNumber(long b) {
        if (b!=0) {
            DebugLog.debug("", "setNackedFrameNumber " + b);
        }
        nackedFrameNumber = b;
    }


    BravoService service = null;
    /**
     * Number returned by the latest sendPacket; handleIncoming sets it back to 0 when an
     * acknowledgement with that number arrives.
     */
    private static long lastSentFrame = 0;
    /**
     * Static counter that runs from 1 to 32767 and then wraps to 1, so sendPacket never hands out
     * 0, which callers use to mean no frame.
     */
    private static long frameCounter = 0;
    /**
     * Bit i set (value bitFor(i)) means slot i still has to be sent; static, so every instance
     * shares it.
     */
    private static int activeMask = 0;
    /**
     * Ticks left to wait for an acknowledgement of the last slot frame; the send countdown stands
     * still until this reaches 0, and a matching acknowledgement sets it to 0 at once.
     */
    private int ackTimeout = 0;
    /**
     * Send countdown; tick sends the lowest active slot on the tick that brings it down to 0, and
     * 0 itself means no send is scheduled.
     */
    private int sendTimeout = 0;

    /**
     * Passes an incoming payload to the event sink, marked 'R', only when the filter is non-empty
     * and contains the three-character type as a substring; with filter "ABCXYZ" both "XYZ" and
     * "BCX" are forwarded.
     */
    private void forwardMatching(byte[] data, String type) {
        if (filter!=null && filter.length()>0 && filter.contains(type)) {
            if (service != null) {
                if (service.eventSink != null) {
                    service.eventSink.sendToTc60(data, (byte) 'R');
                }
            }
        }
    }

    /**
     * Set through setFilter; while it is empty, forwardMatching sends nothing.
     */
    private String filter = "";
    /**
     * Sends the frame number to the event sink as two bytes marked 'A', the quotient and remainder
     * by 256 passed through ConversionUtils.encodeByte, and only for numbers above 32767; for
     * 40000 the values are 156 and 64 before encoding.
     */
    private void sendSizeFrame(long a) {
        if (a>32767) {
            if (service != null) {
                if (service.eventSink != null) {
                    byte[] szpkt = new byte[2];
                    szpkt[0] = ConversionUtils.encodeByte(a / 256);
                    szpkt[1] = ConversionUtils.encodeByte(a % 256);
                    service.eventSink.sendToTc60(szpkt, (byte) 'A');
                }
            }
        }
    }

    /**
     * Same two-byte split as sendSizeFrame but marked 'N', called from the negative
     * acknowledgement path in onNackReceived.
     */
    private void sendSizeFrameAlt(long a) {
        if (a>32767) {
            if (service != null) {
                if (service.eventSink != null) {
                    byte[] szpkt = new byte[2];
                    szpkt[0] = ConversionUtils.encodeByte(a / 256);
                    szpkt[1] = ConversionUtils.encodeByte(a % 256);
                    service.eventSink.sendToTc60(szpkt, (byte) 'N');
                }
            }
        }
    }

    /**
     * Only keeps the service; slots are built and the connection is started by initSlots.
     */
    public TransmissionManager(BravoService bs) {
        service = bs;
    }

    /**
     * All three checks must hold in order: the connection is not a duplicate, XMPP is enabled in
     * the service, and startConnection has set xmppReady.
     */
    private boolean canSend() {
        boolean canSend2 = !XmppConnectionManager.isDuplicateConnection();
        if (canSend2) {
            canSend2 = BravoService.isXmppEnabled();
            if (canSend2) {
                canSend2 = xmppReady;
            }
        }
        return canSend2;
    }

    /**
     * Does nothing unless both texts from TDActivity are non-empty and a context exists, so tick
     * retries it until these are available. xmppReady is set before ensureConnected runs, and the
     * listener is attached after it.
     */
    private void startConnection() {
        String primaryText = TDActivity.getPrimaryText();
        String secondaryText = TDActivity.getSecondaryText();

        if (primaryText!=null && primaryText.length()>=1) {
            if (secondaryText!=null && secondaryText.length()>=1) {
                if (TDActivity.appContext!=null) {
                    xmppReady = true;
                    XmppConnectionManager.getInstance(TDActivity.appContext).ensureConnected();
                    XmppConnectionManager.getInstance(TDActivity.appContext).setMessageListener(connectionListener);
                }
            }
        }
    }

    /**
     * Returns the zero-based index of the lowest set bit by halving n until it is odd; for 12
     * (binary 1100) the loop stops at bit 3 and returns 2. tick calls it only with a nonzero mask.
     */
    int indexOfLowestBit(int n) {
        int bit;
        for(bit=1; bit<=32 && ((n&1)==0); bit+=1, n/=2) {
        }
        return (bit-1);
    }

    /**
     * An empty packet returns 0 without using up a frame number. Otherwise the counter advances,
     * the first three characters are logged as the tag, a copy of the packet gets the frame number
     * written over bytes 0 and 1, and the copy is transmitted. The caller's first two bytes are
     * therefore placeholders, and the returned number is what acknowledgements are matched
     * against.
     */
    public long sendPacket(byte[] pkt, boolean sendMulti) {
        if (pkt.length == 0) return 0; // a blank fixed frame sends nothing
        String strData = new String(pkt);
        int len = strData.length();

        frameCounter += 1;
        // Wraps from 32767 back to 1, skipping 0.
        if (frameCounter > 32767) {
            frameCounter = 1;
        }

        if (len >= 3) {
            String tag = strData.substring(0, 3);
            DebugLog.debug("", "" + frameCounter + "]: " + tag + " (" + len + ")");
            if (len > 3) {
                DebugLog.debug("", ConversionUtils.bytesToHex(pkt));
            }
        }

        // getBytes builds a new array, so the caller's packet is left unchanged by the numbering
        // below.
        byte[] finalPkt = ("" + strData).getBytes();
        // High byte then low byte; frame 300 becomes 1 and 44.
        finalPkt[0] = (byte)(long)(frameCounter / 256);
        finalPkt[1] = (byte)(long)(frameCounter % 256);

        // sendMulti is passed as expectAck, so a failed send with sendMulti true also calls
        // sendNoTransmitidos.
        transmitPacket(finalPkt, frameCounter, sendMulti);
        lastSentFrame = frameCounter;
        return frameCounter;
    }

    /**
     * The index is used as a list position, which equals the slot id because initSlots adds slots
     * in id order; an index past the end is ignored. The header is stored through TDActivity only
     * for slots whose notifiesUi is true.
     */
    void updateSlotPayload(int idx, byte[] payload, String header) {
        if (slots.size()>idx) {
            TransmitSlot data = slots.get(idx);
            data.payload = payload;
            slots.set(idx, data);
            if (isSlotEnabled(idx)) {
                TDActivity.storeSlotPayload(idx, header);
            }
        }
    }

    /**
     * Passes the message to the service's showToast6 with 0 as its second argument.
     */
    public void sendText(String message) {
        service.showToast6(message, 0);
    }

    /**
     * Frames shorter than 4 bytes are ignored. Bytes 0 and 1 hold the frame number and byte 3 the
     * kind: 1 is an acknowledgement of one of our frames, 3 is a data frame with a three-character
     * type at bytes 4 to 6, and 4 is replied to without processing. Any other kind is ignored.
     */
    public void handleIncoming(byte[] pkt) {
        int size = pkt.length;
        if (size>=4) {
            long orderNum = (long)ConversionUtils.unsignedPairToLong(pkt[0], pkt[1]);
            String type = "";

            // An acknowledgement goes through slot and queue matching first; lastSentFrame is
            // cleared only when it matches too.
            if (pkt[3] == 1) {
                DebugLog.debug("", "" + orderNum + "");
                onAckReceived(orderNum);
                if (orderNum==lastSentFrame) {
                    lastSentFrame=0;
                }
            } else if (pkt[3] == 3 || pkt[3] == 4) {
                // At least 7 bytes are needed so that the type is present; shorter kind-3 frames
                // and all kind-4 frames are only logged, then replied to.
                if (pkt[3] == 3 && size >= 7) {
                    StringBuilder sb = new StringBuilder();
                    sb.append((char) pkt[4]); // type[0]
                    sb.append((char) pkt[5]); // type[1]
                    sb.append((char) pkt[6]); // type[2]
                    type = sb.toString();
                    DebugLog.debug("", "" + orderNum + "]: " + type + " (" + size + ")");
                    if (size > 7) {
                        DebugLog.debug("", ConversionUtils.bytesToHex(pkt));
                    }

                    // The payload keeps the type characters at its start; a 10-byte frame gives a
                    // 6-byte payload whose first three bytes are the type.
                    byte[] payload = new byte[size - 4];
                    System.arraycopy(pkt, 4, payload, 0, size - 4);
                    // The service processes the payload before it is forwarded to the event sink
                    // through the filter.
                    service.processMessage(payload, type);
                    forwardMatching(payload, type);
                    sb.setLength(0);
                } else {
                    DebugLog.debug("", "" + orderNum + "]: MULTIPACKET or TOO SHORT");
                }

                // reply to the sender:
                DebugLog.debug("", "" + orderNum + "");
                byte[] expectorated = new byte[4];
                byte[] ackType = "".getBytes();
                if (ackType.length == 0) return; // a blank acknowledgement type sends nothing
                // The reply carries the incoming frame number so the peer can match it. It is sent
                // with order number 0 and expectAck false, so a failed reply triggers neither
                // negative acknowledgement handling nor sendNoTransmitidos.
                System.arraycopy(pkt, 0, expectorated, 0, 2); // copy 2 bytes of orderNum
                System.arraycopy(ackType, 0, expectorated, 2, 2); // copy 2 bytes of type
                transmitPacket(expectorated, 0, false);
            }
        }
    }

    /**
     * Like sendPacket but with a number chosen by the caller: the frame counter and lastSentFrame
     * are left alone, and a failed send reaches onNackReceived whenever orderNum is nonzero.
     */
    public void sendWithNumber(byte[] pkt, long orderNum) {
        String strData = new String(pkt);
        int len = strData.length();

        if (len >= 3) {
            String tag = strData.substring(0, 3);
            DebugLog.debug("", "" + orderNum + "]: " + tag + " (" + len + ")");
            if (len > 3) {
                DebugLog.debug("", ConversionUtils.bytesToHex(pkt));
            }
        }

        // replace first 2 bytes with orderNum (split it into 2 bytes)
        byte[] finalPkt = ("" + strData).getBytes();
        finalPkt[0] = (byte)(long)(orderNum / 256);
        finalPkt[1] = (byte)(long)(orderNum % 256);

        transmitPacket(finalPkt, orderNum, false);
    }

    /**
     * Hands the packet to the connection manager, addressed to the CPD name at the XMPP host, and
     * returns whether that hand-off happened, not whether the peer received it. A failed canSend
     * check, a missing context or an exception all count as failure. A failure calls
     * sendNoTransmitidos when expectAck is true, and treats a nonzero frame as not acknowledged,
     * which can schedule a resend.
     */
    public boolean transmitPacket(byte[] pkt, long orderNum, boolean expectAck) {
        boolean wasSent = false;

        if (canSend()) {
            try {
                if (TDActivity.appContext != null) {
                    XmppConnectionManager.getInstance(TDActivity.appContext)
                            .sendPacket2(TDActivity.getCpdName() + "@" + TDActivity.getXmppHost(), pkt, orderNum);
                    wasSent = true;
                } else {
                    DebugLog.error("", "enviarXMPPs() TDActivity.mContext==null");
                }
            } catch (Exception e) {
                DebugLog.error("", "Exception in enviarXMPPs() " + e.getMessage() );
            }
        }
        if (!wasSent) { // failed sending XMPP packet
            if (expectAck) {
                service.sendNoTransmitidos();
            }
            if (orderNum != 0) {
                // treat the frame as not acknowledged
                onNackReceived(orderNum);
            }
        }
        return wasSent;
    }

    /**
     * Returns 2 to the power idx by repeated doubling; 5 gives 32, and the highest slot id here,
     * 17, gives 131072.
     */
    int bitFor(int idx) {
        int bit = 1;
        for (int i=0; i<idx; i+=1) {
            bit *= 2;
        }
        return bit;
    }

    /**
     * Strings with PREFIX are queued and 0 is returned, because tick sends them later one at a
     * time. Anything else is sent now and its frame number is returned.
     */
    public long enqueueOrSend(byte[] pkt, boolean sendMulti) {
        String type = new String(pkt);
        long packetSent = 0;
        if (type.startsWith(PREFIX)) {
            if (pendingTransmissions==null) {
                pendingTransmissions = new ArrayList<String>();
            }
            DebugLog.debug(FiscalState.COUNTRY, "_pendingTransmisions.add() " + type);
            pendingTransmissions.add(type);
        } else {
            packetSent = sendPacket(pkt, sendMulti);
        }
        return packetSent;
    }

    /**
     * Call periodically. Each tick retries the connection if needed, applies a stored negative
     * acknowledgement, advances the acknowledgement and send countdowns, possibly sends one slot,
     * then drives the pending queue.
     */
    public void tick() {
        if (!xmppReady) {
            startConnection();
        }
        // Handled before the countdowns, so a resend it schedules by setting sendTimeout starts
        // counting down on this same tick.
        long nacked = getNackedFrameNumber();
        if (nacked!=0L) {
            onNackReceived(nacked);
            setNackedFrameNumber(0L);
        }

        if (ackTimeout>0) {
            ackTimeout -= 1;
        }
        // Trace after a normal send with ackTimeout 8 and sendTimeout 8 and no acknowledgement:
        // ticks 1 to 8 bring ackTimeout to 0, and tick 8 also takes sendTimeout to 7. Ticks 9 to
        // 15 bring it to 0, so the slot is resent on tick 15. An acknowledgement zeroes
        // ackTimeout, so the countdown goes on and then sends whichever slot is still active.
        if (ackTimeout==0 && sendTimeout!=0) {
            sendTimeout -= 1;
            if (sendTimeout == 0) {
                if (activeMask!=0) {
                    // The lowest set bit is chosen, so the active slot with the smallest id is
                    // always sent first.
                    int activeSlot = indexOfLowestBit(activeMask);
                    if (slots.size() > activeSlot) {
                        long result = 0;
                        TransmitSlot data = slots.get(activeSlot);
                        result = sendPacket(data.payload, false);
                        // Recorded so that onAckReceived and onNackReceived can match incoming
                        // numbers to this slot.
                        data.lastFrame = result;
                        slots.set(activeSlot, data);
                        if (activeMask != 0) {
                            sendTimeout = SEND_WAIT_TICKS;
                            ackTimeout = ACK_WAIT_TICKS;
                            if (activeSlot == 4) {
                                sendTimeout /= 2;
                                ackTimeout /= 2;
                            }
                        } else {
                            sendTimeout = 0;
                            ackTimeout = 0;
                        }
                        if (data.payload.length == 0) onAckReceived(data.lastFrame = -1); // a blank fixed frame, sent as nothing, is acknowledged at once
                    }
                }
            }
        }

        // Only one queued string is in flight at a time. The head is sent when no frame is
        // outstanding and stays in the list until its acknowledgement. If sendPacket returns 0,
        // pendingHeadFrame stays 0 and the head is tried again on the next tick.
        if (pendingTransmissions!= null && pendingTransmissions.size()>0) {
            if (pendingHeadFrame==0) {
                String strinit = pendingTransmissions.get(0); // do not remove yet!
                pendingHeadFrame = sendPacket(strinit.getBytes(), false);
                if (pendingHeadFrame>0) {
                    pendingWaitTicks = 0;
                }
            } else {
                // With no acknowledgement after 23 ticks, the frame number is dropped so that the
                // next tick sends the head again under a new number.
                pendingWaitTicks += 1;
                if (pendingWaitTicks >= 23) {
                    pendingHeadFrame = 0;
                    pendingWaitTicks = 0;
                }
            }
        }
    }

    /**
     * Frame number of the queue head now in flight; 0 means none is outstanding.
     */
    long pendingHeadFrame = 0;
    /**
     * Ticks counted since the queue head was last sent.
     */
    int pendingWaitTicks = 0;

    /**
     * A payload of 3 bytes or fewer, or null, keeps the slot's previous payload. The slot's bit is
     * set and, for slots with notifiesUi, also added to the stored mask. Every dependent is then
     * deactivated, so activating slot 0 clears slots 2 and 1. sendTimeout 1 makes the first tick
     * with ackTimeout at 0 send the lowest active slot.
     */
    public void activateSlot(int activeSlot, byte[] payload, String header) {
        if (payload!=null && payload.length>3) {
            updateSlotPayload(activeSlot, payload, header);
        }
        int bit = bitFor(activeSlot);
        activeMask |= (bit);
        if (isSlotEnabled(activeSlot)) {
            TDActivity.addStoredSlotBits(bit);
        }

        int idx = 0;
        int n = slots.size();
        while (idx < n) {
            if (activeSlot == slots.get(idx).slotId) {
                int inner = 0;
                while (inner < slots.get(idx).dependents.size()) {
                    deactivateSlot(slots.get(idx).dependents.get(inner)); // deactivate the dependents
                    inner += 1;
                }
                break;
            }
            idx += 1;
        }
        sendTimeout = 1;
    }

    /**
     * Looks for the slot whose last frame has this number. On a match it stops the acknowledgement
     * wait, tells the service, clears the slot only if requiresAck is true, clears its dependents
     * and resets its lastFrame. A slot with requiresAck false keeps its bit and is sent again when
     * the send countdown next expires. Numbers matching no slot are checked against the queue head
     * and otherwise passed to the service.
     */
    void onAckReceived(long orderNum) {
        int i = 0;
        boolean found = false;
        int n = slots.size();
        while (i < n) {
            if (orderNum == slots.get(i).lastFrame) {
                ackTimeout = 0; // right ACK, stop waiting
                TransmitSlot one = slots.get(i);
                int slotIdx = one.slotId;
                service.onSlotAcknowledged(slotIdx);
                releaseSlotIfReady(slotIdx);
                int m = one.dependents.size();
                int j = 0;
                while (j < m) {
                    int dependent = one.dependents.get(j);
                    deactivateSlot(dependent);
                    j += 1;
                }
                one.lastFrame = 0;
                // The slot id is used as the list position, which holds because initSlots adds
                // slots in id order.
                slots.set(slotIdx, one);
                found = true;
                break;
            }
            i += 1;
        }
        if (!found) {
            // frames of the pending transmission queue are not tracked in slots
            if (pendingHeadFrame>0 && orderNum==pendingHeadFrame) {
                if (pendingTransmissions != null && pendingTransmissions.size() > 0) {
                    pendingHeadFrame = 0;
                    String removedTrxStr = pendingTransmissions.get(0);
                    DebugLog.debug(FiscalState.COUNTRY, "_pendingTransmisions.remove(0) " + removedTrxStr);
                    // The head leaves the queue only here, so the next tick sends the following
                    // string.
                    pendingTransmissions.remove(0).getBytes();
                    if (service!=null) {
                        service.onPendingTransmissionAcknowledged();
                    }
                }
            } else {
                // Numbers from outside the slots and the queue go to the service, and numbers
                // above 32767 are also reported to the event sink.
                if (service!=null) {
                    service.onAckReceived(orderNum);
                    sendSizeFrame(orderNum);
                }
            }
        }
    }

    /**
     * Sets the type filter used by forwardMatching; an empty string stops all forwarding.
     */
    public void setFilter(String input) {
        filter = input;
    }
    /**
     * Complement of the slot's bit kept to the low 31 bits; for index 2 this is 0x7FFFFFFB, and
     * ANDing with it clears bit 2 while keeping every other slot bit.
     */
    int inverseMaskFor(int idx) {
        return (int)(
                ~ ((long)bitFor(idx))
                & 0x7fffffffL
        );
    }

    // configuration
    private ArrayList<TransmitSlot> slots = null;
    /**
     * State of one slot: what to send, whether an acknowledgement ends it, whether TDActivity's
     * stored state follows it, and which slots it excludes.
     */
    private class TransmitSlot {
        /**
         * Equals the slot's position in the list; several methods index by it directly.
         */
        int slotId;
        public byte[] payload;
        /**
         * When true, a matching acknowledgement clears the slot's active bit; when false, the slot
         * stays active and keeps being resent.
         */
        boolean requiresAck;
        /**
         * Gates the TDActivity calls that store the slot's payload header and its active bit,
         * through isSlotEnabled.
         */
        boolean notifiesUi;
        /**
         * Number of the last frame sent for this slot, 0 after an acknowledgement, or -1 after a
         * blank payload was acknowledged at once in tick.
         */
        public long lastFrame;
        /**
         * Slots deactivated when this one is activated or acknowledged.
         */
        ArrayList<Integer> dependents;
    }

    /**
     * Slot ids used in the dependents lists; each equals a slot's position in the list.
     */
    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;
    public static final int SLOT_5 = 5;
    public static final int SLOT_6 = 6;
    public static final int SLOT_7 = 7;
    public static final int SLOT_8 = 8;
    public static final int SLOT_9 = 9;
    public static final int SLOT_10 = 10;
    public static final int SLOT_11 = 11;
    public static final int SLOT_12 = 12;
    public static final int SLOT_13 = 13;
    public static final int SLOT_14 = 14;
    public static final int SLOT_15 = 15;
    public static final int SLOT_16 = 16;
    public static final int SLOT_17 = 17;

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;

    /**
     * The stored mask is restored before slots are built, because isSlotActive reads it. Slots 0,
     * 1 and 4 take their payload from a saved label only when active and the label is longer than
     * 3 characters and starts with PREFIX; otherwise they are deactivated with an empty payload.
     * All other slots start empty.
     */
    public void initSlots() {
        int savedMask = TDActivity.getStoredSlotMask();
        if (savedMask!=0) {
            activeMask = savedMask;
            // Makes the first tick resend the restored slots without waiting.
            sendTimeout = 1;
        }

        slots = new ArrayList<TransmitSlot>();
        // init all transmission slots' settings
        String savedSlot;
        TransmitSlot slot0 = new TransmitSlot();
        slot0.slotId = 0;
        slot0.requiresAck = false;
        slot0.notifiesUi = true;
        if (isSlotActive(0)) {
            savedSlot = TDActivity.getDisplayLabel(0);
            if (savedSlot.length()>3 && savedSlot.substring(0,3).equals(PREFIX)) {
                DebugLog.debug("", "PENDING: " + savedSlot);
            } else {
                deactivateSlot(0);
                savedSlot = "";
            }
        } else {
            savedSlot = "";
        }
        // The payload is a byte copy of the label. An empty label gives an empty payload, which
        // sendPacket sends as nothing and tick acknowledges at once.
        slot0.payload = new byte[savedSlot.length()];
        System.arraycopy(savedSlot.getBytes(), 0, slot0.payload, 0, savedSlot.length());
        slot0.lastFrame = 0;
        slot0.dependents = new ArrayList<Integer>();
        // Slots fall into groups that exclude each other: 0 to 2; 3, 4 and 5, which also clear 12;
        // 6 to 14; and 15 to 17.
        slot0.dependents.add(SLOT_2);
        slot0.dependents.add(SLOT_1);
        slots.add(slot0);

        TransmitSlot slot1 = new TransmitSlot();
        slot1.slotId = 1;
        slot1.requiresAck = true;
        slot1.notifiesUi = true;
        if (isSlotActive(1)) {
            savedSlot = TDActivity.getDisplayLabel(1);
            if (savedSlot.length()>3 && savedSlot.substring(0,3).equals(PREFIX)) {
                DebugLog.debug("", "PENDING: " + savedSlot);
            } else {
                deactivateSlot(1);
                savedSlot = "";
            }
        } else {
            savedSlot = "";
        }
        slot1.payload = new byte[savedSlot.length()];
        System.arraycopy(savedSlot.getBytes(), 0, slot1.payload, 0, savedSlot.length());
        slot1.lastFrame = 0;
        slot1.dependents = new ArrayList<Integer>();
        slot1.dependents.add(SLOT_0);
        slot1.dependents.add(SLOT_2);
        slots.add(slot1);

        TransmitSlot slot2 = new TransmitSlot();
        slot2.slotId = 2;
        // Slots that are not restored start with an empty payload until activateSlot gives them
        // one longer than 3 bytes.
        slot2.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot2.payload, 0, "".length());
        slot2.requiresAck = true;
        slot2.notifiesUi = true;
        slot2.lastFrame = 0;
        slot2.dependents = new ArrayList<Integer>();
        slot2.dependents.add(SLOT_0);
        slot2.dependents.add(SLOT_1);
        slots.add(slot2);

        TransmitSlot slot3 = new TransmitSlot();
        slot3.slotId = 3;
        slot3.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot3.payload, 0, "".length());
        slot3.requiresAck = true;
        slot3.notifiesUi = true;
        slot3.lastFrame = 0;
        slot3.dependents = new ArrayList<Integer>();
        slot3.dependents.add(SLOT_5);
        slot3.dependents.add(SLOT_4);
        slot3.dependents.add(SLOT_12);
        slots.add(slot3);

        TransmitSlot slot4 = new TransmitSlot();
        slot4.slotId = 4;
        slot4.requiresAck = true;
        slot4.notifiesUi = true;
        if (isSlotActive(4)) {
            savedSlot = TDActivity.getDisplayLabel(4);
            if (savedSlot.length()>3 && savedSlot.substring(0,3).equals(PREFIX)) {
                DebugLog.debug("", "PENDING: " + savedSlot);
            } else {
                deactivateSlot(4);
                savedSlot = "";
            }
        } else {
            savedSlot = "";
        }
        slot4.payload = new byte[savedSlot.length()];
        System.arraycopy(savedSlot.getBytes(), 0, slot4.payload, 0, savedSlot.length());
        slot4.lastFrame = 0;
        slot4.dependents = new ArrayList<Integer>();
        slot4.dependents.add(SLOT_5);
        slot4.dependents.add(SLOT_3);
        slot4.dependents.add(SLOT_12);
        slots.add(slot4);

        TransmitSlot slot5 = new TransmitSlot();
        slot5.slotId = 5;
        slot5.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot5.payload, 0, "".length());
        slot5.requiresAck = true;
        slot5.notifiesUi = true;
        slot5.lastFrame = 0;
        slot5.dependents = new ArrayList<Integer>();
        slot5.dependents.add(SLOT_3);
        slot5.dependents.add(SLOT_4);
        slot5.dependents.add(SLOT_12);
        slots.add(slot5);

        TransmitSlot slot6 = new TransmitSlot();
        slot6.slotId = 6;
        slot6.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot6.payload, 0, "".length());
        // Neither requires an acknowledgement nor updates TDActivity's stored state.
        slot6.requiresAck = false;
        slot6.notifiesUi = false;
        slot6.lastFrame = 0;
        slot6.dependents = new ArrayList<Integer>();
        slot6.dependents.add(SLOT_7);
        slot6.dependents.add(SLOT_10);
        slot6.dependents.add(SLOT_11);
        slot6.dependents.add(SLOT_8);
        slot6.dependents.add(SLOT_9);
        slot6.dependents.add(SLOT_12);
        slot6.dependents.add(SLOT_10);
        slots.add(slot6);

        TransmitSlot slot7 = new TransmitSlot();
        slot7.slotId = 7;
        slot7.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot7.payload, 0, "".length());
        slot7.requiresAck = true;
        slot7.notifiesUi = true;
        slot7.lastFrame = 0;
        slot7.dependents = new ArrayList<Integer>();
        slot7.dependents.add(SLOT_8);
        slot7.dependents.add(SLOT_9);
        slot7.dependents.add(SLOT_12);
        slot7.dependents.add(SLOT_6);
        slot7.dependents.add(SLOT_10);
        slot7.dependents.add(SLOT_11);
        slots.add(slot7);

        TransmitSlot slot8 = new TransmitSlot();
        slot8.slotId = 8;
        slot8.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot8.payload, 0, "".length());
        slot8.requiresAck = true;
        slot8.notifiesUi = false;
        slot8.lastFrame = 0;
        slot8.dependents = new ArrayList<Integer>();
        slot8.dependents.add(SLOT_12);
        slot8.dependents.add(SLOT_11);
        slot8.dependents.add(SLOT_13);
        slot8.dependents.add(SLOT_9);
        slot8.dependents.add(SLOT_14);
        slots.add(slot8);

        TransmitSlot slot9 = new TransmitSlot();
        slot9.slotId = 9;
        slot9.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot9.payload, 0, "".length());
        slot9.requiresAck = true;
        slot9.notifiesUi = false;
        slot9.lastFrame = 0;
        slot9.dependents = new ArrayList<Integer>();
        slot9.dependents.add(SLOT_12);
        slot9.dependents.add(SLOT_11);
        slot9.dependents.add(SLOT_13);
        slot9.dependents.add(SLOT_8);
        slot9.dependents.add(SLOT_14);
        slots.add(slot9);

        TransmitSlot slot10 = new TransmitSlot();
        slot10.slotId = 10;
        slot10.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot10.payload, 0, "".length());
        slot10.requiresAck = true;
        slot10.notifiesUi = false;
        slot10.lastFrame = 0;
        slot10.dependents = new ArrayList<Integer>();
        slot10.dependents.add(SLOT_11);
        slot10.dependents.add(SLOT_8);
        slot10.dependents.add(SLOT_9);
        slot10.dependents.add(SLOT_12);
        slot10.dependents.add(SLOT_13);
        slot10.dependents.add(SLOT_14);
        slots.add(slot10);

        TransmitSlot slot11 = new TransmitSlot();
        slot11.slotId = 11;
        slot11.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot11.payload, 0, "".length());
        slot11.requiresAck = true;
        slot11.notifiesUi = false;
        slot11.lastFrame = 0;
        slot11.dependents = new ArrayList<Integer>();
        slot11.dependents.add(SLOT_10);
        slot11.dependents.add(SLOT_13);
        slot11.dependents.add(SLOT_9);
        slot11.dependents.add(SLOT_14);
        slots.add(slot11);

        TransmitSlot slot12 = new TransmitSlot();
        slot12.slotId = 12;
        slot12.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot12.payload, 0, "".length());
        slot12.requiresAck = true;
        slot12.notifiesUi = false;
        slot12.lastFrame = 0;
        slot12.dependents = new ArrayList<Integer>();
        slot12.dependents.add(SLOT_8);
        slot12.dependents.add(SLOT_9);
        slot12.dependents.add(SLOT_11);
        slots.add(slot12);

        TransmitSlot slot13 = new TransmitSlot();
        slot13.slotId = 13;
        slot13.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot13.payload, 0, "".length());
        slot13.requiresAck = true;
        slot13.notifiesUi = false;
        slot13.lastFrame = 0;
        slot13.dependents = new ArrayList<Integer>();
        slot13.dependents.add(SLOT_8);
        slot13.dependents.add(SLOT_9);
        slot13.dependents.add(SLOT_12);
        slot13.dependents.add(SLOT_14);
        slots.add(slot13);

        TransmitSlot slot14 = new TransmitSlot();
        slot14.slotId = 14;
        slot14.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot14.payload, 0, "".length());
        slot14.requiresAck = true;
        slot14.notifiesUi = false;
        slot14.lastFrame = 0;
        slot14.dependents = new ArrayList<Integer>();
        slot14.dependents.add(SLOT_8);
        slot14.dependents.add(SLOT_9);
        slot14.dependents.add(SLOT_12);
        slot14.dependents.add(SLOT_13);
        slots.add(slot14);

        TransmitSlot slot15 = new TransmitSlot();
        slot15.slotId = 15;
        slot15.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot15.payload, 0, "".length());
        slot15.requiresAck = false;
        slot15.notifiesUi = true;
        slot15.lastFrame = 0;
        slot15.dependents = new ArrayList<Integer>();
        slot15.dependents.add(SLOT_16);
        slot15.dependents.add(SLOT_17);
        slots.add(slot15);

        TransmitSlot slot16 = new TransmitSlot();
        slot16.slotId = 16;
        slot16.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot16.payload, 0, "".length());
        slot16.requiresAck = false;
        slot16.notifiesUi = true;
        slot16.lastFrame = 0;
        slot16.dependents = new ArrayList<Integer>();
        slot16.dependents.add(SLOT_15);
        slot16.dependents.add(SLOT_17);
        slots.add(slot16);

        TransmitSlot slot17 = new TransmitSlot();
        slot17.slotId = 17;
        slot17.payload = new byte["".length()];
        System.arraycopy("".getBytes(), 0, slot17.payload, 0, "".length());
        slot17.requiresAck = false;
        slot17.notifiesUi = true;
        slot17.lastFrame = 0;
        slot17.dependents = new ArrayList<Integer>();
        slot17.dependents.add(SLOT_16);
        slot17.dependents.add(SLOT_15);
        slots.add(slot17);

        // Runs last so that the listener, whose incoming acknowledgements search the slot list, is
        // attached only after every slot exists.
        startConnection();
    }

    /**
     * A matching slot is resent sooner: sendTimeout 3 begins counting once ackTimeout reaches 0,
     * so a refusal right after a send (ackTimeout 8) leads to a resend on tick 10. A refused queue
     * head is resent on the next tick, and any other number goes to the service and, above 32767,
     * to the event sink.
     */
    void onNackReceived(long orderNum) {
        int i = 0;
        boolean found = false;
        int n = slots.size();
        while (i < n) {
            if (orderNum == slots.get(i).lastFrame) {
                sendTimeout = 3; // resend soon
                found = true;
                break;
            }
            i += 1;
        }
        if (!found) {
            // frames of the pending transmission queue are not tracked in slots
            if (pendingHeadFrame==orderNum) {
                pendingHeadFrame = 0; // force resending
            } else {
                if (service!=null) {
                    service.handleNack(orderNum);
                    sendSizeFrameAlt(orderNum);
                }
            }
        }
    }

    public boolean isActive() {
        return true;
    }

    /**
     * Stops the connection manager only when a context exists. xmppReady stays true, so tick does
     * not reconnect afterwards.
     */
    public void stop() {
        if (TDActivity.appContext != null) {
            XmppConnectionManager.getInstance(TDActivity.appContext).stop();
        }
    }

    /**
     * Maps connection status codes to a value in TDActivity.buttonCount: 3 gives 0, 5 gives 1, and
     * 1, 2 and 4 keep 6. For 6 the value becomes 0 when the manufacturer check passes and stays 6
     * otherwise; any other code gives 4. Incoming messages are passed to handleIncoming.
     */
    private XmppMessageListener connectionListener = new XmppMessageListener() {

        @Override
        public void onStatusChanged(ConnectionStatus status) {
            int newStatus = 6;
            String label = "";
            switch (status.getStatus()) {
                case 3:
                    newStatus = 0;
                    label = "Connected";
                    break;
                case 2:
                    label = "Connecting";
                    break;
                case 1:
                    label = "Disconnected";
                    break;
                case 4:
                    label = "Disconnecting";
                    break;
                case 5:
                    label = "No internet connection";
                    newStatus = 1;
                    break;
                case 6:
                    label = "NETWORK";
                    if (TDActivity.deviceManufacturer.toLowerCase().contains(""))  {
                        newStatus = 0;
                    }
                    break;
                default:
                    newStatus = 4;
                    break;
            }
            DebugLog.debug("", "StatusChanged() " + label);
            // Written only on a change, so autoSaveEnabled is raised only when the shown status
            // actually changes.
            if (newStatus != TDActivity.buttonCount) {
                TDActivity.buttonCount = newStatus;
                TDActivity.autoSaveEnabled = true;
            }
        }

        @Override
        public void onMessageReceived(byte[] plainData) {
            // Any incoming message resets the connection manager's unacknowledged count before it
            // is parsed.
            XmppConnectionManager.resetUnackedCount();
            handleIncoming(plainData);
        }
    };

    /**
     * Returns the notifiesUi flag of the slot with this id, or false when no such slot is in the
     * list.
     */
    boolean isSlotEnabled(int targetSlotId) {
        boolean result = false;
        int i = 0;
        int n = slots.size();
        while (i < n) {
            if (targetSlotId == slots.get(i).slotId) {
                result = slots.get(i).notifiesUi;
                break;
            }
            i += 1;
        }
        return result;
    }

    /**
     * Clears the slot's bit in activeMask; for slots with notifiesUi, the same inverse mask is
     * also applied to the stored mask in TDActivity.
     */
    public void deactivateSlot(int idx) {
        int bit = inverseMaskFor(idx);
        activeMask &= (bit);
        if (isSlotEnabled(idx)) {
            TDActivity.maskStoredSlotBits(bit);
        }
    }

    /**
     * Deactivates the slot only when it requires an acknowledgement and reports whether it did; an
     * unknown id gives false.
     */
    boolean releaseSlotIfReady(int targetSlotId) {
        boolean result = false;
        int i = 0;
        int n = slots.size();
        while (i < n) {
            if (targetSlotId == slots.get(i).slotId) {
                if (slots.get(i).requiresAck) {
                    deactivateSlot(targetSlotId);
                    result = true;
                }
                break;
            }
            i += 1;
        }
        return result;
    }

    /**
     * True while the slot's bit is set, from activateSlot or a restored mask, and until
     * deactivateSlot clears it.
     */
    public boolean isSlotActive(int idx) {
        return ((activeMask & (bitFor(idx))) != 0);
    }
}
