/*
 * Asks the card reader for its device information with a single request and reports a pair of
 * serial number and accessory type. start sends the request. handleResponse reacts only to the
 * device-info response class that getResponseClasses lists. A failed status goes through
 * failWithAccessoryError; otherwise it builds the result for the listener's success callback.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraRequest;
import io.mpos.accessories.miura.messages.apdu.DeviceInfoRequestBuilder;
import io.mpos.accessories.miura.messages.response.InterfaceType;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetDeviceInfo;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.TwoValueHolder;

public class DeviceInfoHandler extends ChainHandler {

    /**
     * Receives the result pair on success and the error on failure; fail skips the call when this
     * is null.
     */
    private final GenericOperationSuccessFailureListener listener;

    public DeviceInfoHandler(MiuraPaymentAccessory accessory, GenericOperationSuccessFailureListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onOperationFailure(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetDeviceInfo.class};
    }

    @Override
    public void start() {
        sendDeviceInfoRequest();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        // Other response types are ignored, so the handler keeps waiting for the device-info
        // response.
        if (response instanceof MiuraResponseGetDeviceInfo) {
            if (!isSuccessResponse(response)) {
                failWithAccessoryError();
            } else {
                MiuraResponseGetDeviceInfo deviceInfo = (MiuraResponseGetDeviceInfo) response;
                String serialNumber = deviceInfo.getInfoValue(InterfaceType.SERIAL);
                // Hyphens are dropped from the serial, so "12-345-678" becomes "12345678"; a
                // missing serial stays null in the result.
                if (serialNumber != null) serialNumber = serialNumber.replace("-", "");
                // Stays UNKNOWN when no hardware version is reported or its prefix matches none of
                // the three checked below.
                AccessoryType type = AccessoryType.UNKNOWN;
                String hardwareVersion = deviceInfo.getInfoValue(InterfaceType.HARDWARE);
                if (hardwareVersion != null) {
                    // the hardware version prefix identifies the device model
                    if (hardwareVersion.startsWith("M010")) {
                        type = AccessoryType.MIURA_M010;
                    } else if (hardwareVersion.startsWith("M007")) {
                        type = AccessoryType.MIURA_M007;
                    } else if (hardwareVersion.startsWith("M006")) {
                        type = AccessoryType.MIURA_SHUTTLE;
                    }
                }
                // The first value is the cleaned serial number, the second the accessory type.
                TwoValueHolder<String, AccessoryType> result = new TwoValueHolder<>(serialNumber, type);
                listener.onOperationSuccess(this, result);
            }
        }
    }

    private void sendDeviceInfoRequest() {
        MiuraRequest request = new DeviceInfoRequestBuilder().build();
        accessory.sendData(request.serialize());
    }
}
