/*
 * Requests the accessory's configuration and hands it to a ConfigurationListener as a set of
 * ConfigurationItem objects. start() sends one get-configuration request. handleResponse reports
 * an error response through onConfigurationFailed and otherwise turns each key/value pair of the
 * reply into one item.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.listener.ConfigurationListener;
import io.mpos.accessories.miura.messages.apdu.MiuraRequestGetConfiguration;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetConfiguration;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GetConfigurationChainHandler extends ChainHandler {

    /**
     * Optional; with null, both the converted set and any failure are dropped.
     */
    private ConfigurationListener listener;


    public GetConfigurationChainHandler(MiuraPaymentAccessory accessory, ConfigurationListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    private void sendGetConfiguration() {
        MiuraRequestGetConfiguration msg = new MiuraRequestGetConfiguration();
        this.accessory.sendData(msg.build().serialize());
    }

    @Override
    protected void fail(DefaultMposError error) {
        if (listener != null) {
            listener.onConfigurationFailed(this, error);
        }
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetConfiguration.class};
    }

    @Override
    public void start() {
        sendGetConfiguration();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        // An error response of this type is reported through fail; other responses go on to the
        // conversion branch.
        if (response instanceof MiuraResponseGetConfiguration && !isSuccessResponse(response)) {
            failWithAccessoryError();
        } else {
            MiuraResponseGetConfiguration configurationResponse = (MiuraResponseGetConfiguration) response;

            Map<String, String> received = configurationResponse.getConfigurations();

            Set<ConfigurationItem> transformed = new HashSet<ConfigurationItem>();

            for (String key : received.keySet()) {
                // Each map entry becomes one item holding the key and its value, with the two
                // remaining constructor arguments left null.
                ConfigurationItem current = new ConfigurationItem(key, received.get(key), null, null);
                transformed.add(current);
            }

            if (listener != null) {
                // The set is passed even when empty, so a reply with no configuration entries
                // still produces onConfigurationReceived.
                listener.onConfigurationReceived(this, transformed);
            }

        }
    }
}
