/*
 * Builds a key-to-value map from the key-value pair TLVs of a reader reply and answers lookups by
 * interface label. For each pair, the key and value children are read as strings. If
 * MiuraResponseException is thrown after the key was read, the key is still stored, with a null
 * value. Pairs whose key cannot be read are dropped.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.KeyValueKeyTlv;
import io.mpos.accessories.miura.tlv.KeyValuePairTlv;
import io.mpos.accessories.miura.tlv.KeyValueValueTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @hide
 */
public class MiuraResponseGetDeviceInfo extends MiuraResponse {

    private Map deviceInfo = new HashMap();

    private MiuraResponseGetDeviceInfo(MiuraResponse response) throws MiuraResponseException {
        super(response);
        validate();

        for (TlvObject object : (ArrayList<TlvObject>) findAllTlvs(KeyValuePairTlv.TAG)) {
            String key = null;
            try {
                key = KeyValueKeyTlv.fromTlv(getPrimitiveTlv(object, KeyValueKeyTlv.TAG)).getValueAsString();
                String value = KeyValueValueTlv.fromTlv(getPrimitiveTlv(object, KeyValueValueTlv.TAG)).getValueAsString();
                if (key != null && value != null)
                    deviceInfo.put(key, value);
            } catch (MiuraResponseException e) {

                // key is non-null here only when the key read succeeded and the value read failed.
                if (key != null) {
                    deviceInfo.put(key, null);
                }

            }
        }
    }

    public static MiuraResponseGetDeviceInfo wrap(MiuraResponse response) throws MiuraResponseException {
        return new MiuraResponseGetDeviceInfo(response);
    }

    public String getInfoValue(InterfaceType interfaceType) {

        // Returns null both for a label that is absent and for a label stored with a null value,
        // so callers cannot tell the two apart.
        return deviceInfo.containsKey(interfaceType.getLabel()) ? (String)deviceInfo.get(interfaceType.getLabel()) : null;

    }

}
