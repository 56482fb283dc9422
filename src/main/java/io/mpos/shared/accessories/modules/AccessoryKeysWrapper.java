package io.mpos.shared.accessories.modules;

import java.util.Map;

/**
 * The data an accessory gives for requesting its encryption keys from the backend, kept in a map by name.
 */
public class AccessoryKeysWrapper {

    private final Map<String, Object> mData;

    public AccessoryKeysWrapper(Map<String, Object> data) {
        mData = data;
    }

    public void setIksn(String iksn) {
        mData.put("iksn", iksn);
    }

    public void setProductSigning(String productSigning) {
        mData.put("productSigning", productSigning);
    }

    public void setTerminal(String terminal) {
        mData.put("terminal", terminal);
    }

    public void setTemporaryKeyLoading(String temporaryKeyLoading) {
        mData.put("temporaryKeyLoading", temporaryKeyLoading);
    }

    public Map<String, Object> getWrappedData() {
        return mData;
    }
}
