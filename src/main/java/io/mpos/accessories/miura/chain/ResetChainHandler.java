/*
 * Sends one reset request built with false, unlike RestartChainHandler, which builds it with true.
 * A successful reset reply is turned into a map of serial number, device type, OS version and MPI
 * version and passed to ResetListener.onResetInfo. A non-success status reaches onResetFailed
 * through failWithAccessoryError and fail.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ResetListener;
import io.mpos.accessories.miura.messages.apdu.ResetRequest;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.shared.errors.DefaultMposError;

import java.util.HashMap;
import java.util.Map;

/**
 * Resets the accessory and reads its serial number, device type, OS version and MPI version.
 */
public class ResetChainHandler extends ChainHandler {

    /**
     * The constructor passes null as the base listener, so every outcome is reported only through
     * this field.
     */
    private ResetListener resetListener;

    public ResetChainHandler(MiuraPaymentAccessory accessory, ResetListener resetListener) {
        super(accessory, null);
        this.resetListener = resetListener;
    }

    private void sendReset() {
        ResetRequest request = new ResetRequest(false);
        accessory.sendData(request.build().serialize());
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (resetListener != null) {
            resetListener.onResetFailed(this, error);
        }
    }

    void notifyInfo(Map infoMap) {
        if (resetListener != null) {
            resetListener.onResetInfo(this, infoMap);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseReset.class};
    }

    @Override
    public void start() {
        sendReset();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        // The if without braces covers the whole if/else below, so any other response type is
        // ignored.
        if (response instanceof MiuraResponseReset)
            if (!isSuccessResponse(response)) {
                failWithAccessoryError();
            } else {
                MiuraResponseReset resetResponse = (MiuraResponseReset) response;
                // Only an OS type of 0 is reported as PROD; every other value, for example 1,
                // becomes TEST.
                String type = resetResponse.getOsType() == 0 ? "PROD" : "TEST";

                // Raw map with string keys whose values are whatever the response getters return;
                // it is handed to the listener and not kept.
                Map infoMap = new HashMap();
                infoMap.put("serialNumber", resetResponse.getSerialNumber());
                infoMap.put("deviceType", type);
                infoMap.put("osVersion", resetResponse.getOsVersion());
                infoMap.put("mpiVersion", resetResponse.getMpiVersion());
                notifyInfo(infoMap);
            }
    }

}
