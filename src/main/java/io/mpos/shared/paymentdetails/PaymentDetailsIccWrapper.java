package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes the chip (ICC) data of payment details.
 */
public class PaymentDetailsIccWrapper {

    private static final String APPLICATION_NAME = "icc.applicationName";
    private static final String APPLICATION_IDENTIFIER = "icc.applicationIdentifier";
    private static final String ICC_INFORMATION = "icc.information";
    private static final String DATA_ARQC = "icc.dataArqc";
    private static final String DATA_ARPC = "icc.dataArpc";
    private static final String DATA_AAC = "icc.dataAac";
    private static final String DATA_TC = "icc.dataTc";

    private final DefaultPaymentDetails mDetails;

    public PaymentDetailsIccWrapper(PaymentDetails details) {
        mDetails = (DefaultPaymentDetails) details;
    }

    public void setApplicationName(String applicationName) {
        mDetails.mData.put(APPLICATION_NAME, applicationName);
    }

    public void setApplicationIdentifier(byte[] applicationIdentifier) {
        mDetails.mData.put(APPLICATION_IDENTIFIER, applicationIdentifier);
    }

    public byte[] getApplicationIdentifier() {
        return (byte[]) mDetails.mData.get(APPLICATION_IDENTIFIER);
    }

    public IccInformation getIccInformation() {
        return (IccInformation) mDetails.mData.get(ICC_INFORMATION);
    }

    public void setIccInformation(IccInformation iccInformation) {
        mDetails.mData.put(ICC_INFORMATION, iccInformation);
    }

    /**
     * The ARQC data the card generated for online authorization.
     */
    public void setDataArqc(TlvObject[] data) {
        mDetails.mData.put(DATA_ARQC, Arrays.asList(data));
    }

    /**
     * The ARQC data; null when there is none.
     */
    @SuppressWarnings("unchecked")
    public TlvObject[] getDataArqc() {
        List<TlvObject> data = (List<TlvObject>) mDetails.mData.get(DATA_ARQC);
        return data == null ? null : data.toArray(new TlvObject[0]);
    }

    /**
     * Transaction sequence counter (EMV tag 9F41) of the ARQC data, as hex digits; null when absent.
     */
    public String getTransactionSequenceNumber() {
        return arqcValueHex(new byte[]{(byte) 0x9F, 0x41});
    }

    /**
     * PAN sequence number (EMV tag 5F34) of the ARQC data, as hex digits; null when absent.
     */
    public String getCardSequenceNumber() {
        return arqcValueHex(new byte[]{0x5F, 0x34});
    }

    /**
     * Year (YY) of the application expiration date (EMV tag 5F24, YYMMDD); null when absent.
     */
    public String getApplicationExpiryDateYear() {
        String date = arqcValueHex(new byte[]{0x5F, 0x24});
        return date == null ? null : date.substring(0, 2);
    }

    /**
     * Month (MM) of the application expiration date (EMV tag 5F24, YYMMDD); null when absent.
     */
    public String getApplicationExpiryDateMonth() {
        String date = arqcValueHex(new byte[]{0x5F, 0x24});
        return date == null ? null : date.substring(2, 4);
    }

    private String arqcValueHex(byte[] tag) {
        TlvObject[] data = getDataArqc();
        PrimitiveTlv tlv = data == null ? null : TLVHelper.findFirstPrimitiveItemInArray(tag, data);
        return tlv == null ? null : ByteHelper.toHexShortString(tlv.getValue());
    }

    /**
     * The authorization response of the host for the card; empty when there is none.
     */
    @SuppressWarnings("unchecked")
    public List<TlvObject> getDataArpc() {
        List<TlvObject> data = (List<TlvObject>) mDetails.mData.get(DATA_ARPC);
        return data == null ? new ArrayList<TlvObject>() : data;
    }

    public void setDataArpc(TlvObject[] data) {
        mDetails.mData.put(DATA_ARPC, Arrays.asList(data));
    }

    /**
     * The AAC data of a transaction the card declined.
     */
    public void setDataAac(TlvObject[] data) {
        mDetails.mData.put(DATA_AAC, Arrays.asList(data));
    }

    /**
     * The TC data of a transaction the card approved.
     */
    public void setDataTc(TlvObject[] data) {
        mDetails.mData.put(DATA_TC, Arrays.asList(data));
    }
}
