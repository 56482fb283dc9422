/*
 * Simulates a payment terminal on top of AbstractPaymentAccessory so the rest of the SDK can run
 * without hardware. The constructor fills the inherited state with fixed values and mock modules,
 * and each module receives this accessory. Connecting and disconnecting go through the supplied
 * communication module, with this object registered as the delegate whose callbacks only log.
 * Update checks and encryption details are answered from the mock configuration. Display calls are
 * forwarded to the mock display module through wrapping listeners.
 */
package io.mpos.mock.accessory;

import io.mpos.internal.mock.DefaultMockConfiguration;
import io.mpos.mock.accessory.component.MockPrinterComponent;
import io.mpos.mock.accessory.component.MockTippingComponent;
import io.mpos.mock.accessory.modules.MockCardProcessingModule;
import io.mpos.mock.accessory.modules.MockDisplayModule;
import io.mpos.mock.accessory.modules.MockInteractionModule;
import io.mpos.mock.accessory.modules.MockLogModule;
import io.mpos.mock.accessory.modules.MockSecurityModule;
import io.mpos.mock.accessory.modules.MockStatusModule;
import io.mpos.mock.accessory.modules.MockSystemModule;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.errors.MposError;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockConfiguration.AccessoryUpdateBehavior;
import io.mpos.mock.MockConfiguration.PaymentAccessorySource;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.specs.helper.ByteHelper;

import java.util.EnumSet;

public class MockPaymentAccessory extends AbstractPaymentAccessory implements CommunicationDelegate {

    /**
     * Shared default mock configuration, captured once in the constructor. The three
     * update-required checks read this field, while getEncryptionDetails fetches the default again
     * on every call.
     */
    MockConfiguration configuration;
    
    public MockPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);

        // Set custom values
        mAccessoryBatteryState = AccessoryBatteryState.CHARGING;
        mBatteryLevel = 75;
        
        // The modules are built before the type, details and features below are assigned, so a
        // module constructor reading those fields would still see the superclass values.
        mCardProcessingModule = new MockCardProcessingModule(this);
        mDisplayModule = new MockDisplayModule(this);
        mInteractionModule = new MockInteractionModule(this);
        mLogModule = new MockLogModule(this);
        mSecurityModule = new MockSecurityModule(this);
        mStatusModule = new MockStatusModule(this);
        mSystemModule = new MockSystemModule(this);

        mAccessoryType = AccessoryType.MOCK;
        mAccessoryFamily = AccessoryFamily.MOCK;

        // The details report a fixed serial and version strings and name MIURA_SHUTTLE as the
        // model, even though mAccessoryType is MOCK.
        mAccessoryDetails = new DefaultAccessoryDetails("999999999", "mock-os", "mock-sw", AccessoryType.MIURA_SHUTTLE.name());
        mPaymentAccessoryFeatures = EnumSet.of(
                PaymentAccessoryFeatures.MAGNETIC_STRIPE, PaymentAccessoryFeatures.ICC,
                PaymentAccessoryFeatures.EMV_KERNEL, PaymentAccessoryFeatures.SRED_ENCRYPTION,
                PaymentAccessoryFeatures.PIN_ENCRYPTION, PaymentAccessoryFeatures.KEYPAD,
                PaymentAccessoryFeatures.DISPLAY, PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
                PaymentAccessoryFeatures.OFFLINE_PIN, PaymentAccessoryFeatures.REFUND);

        // A MAGSTRIPE source starts with no card present; every other source value starts with
        // mCardPresent already true.
        if (DefaultMockConfiguration.getDefault().getPaymentAccessorySource() == PaymentAccessorySource.MAGSTRIPE) {
            mCardPresent = false;
        } else {
            mCardPresent = true;
        }

        // The field starts fully READY, but getEncryptionDetails below builds its answer from the
        // configuration instead of returning this field.
        mEncryptionDetails = new EncryptionDetails(EncryptionDetailsState.READY, EncryptionDetailsState.READY, EncryptionDetailsState.READY);
        
        this.configuration = DefaultMockConfiguration.getDefault();
    }

    @Override
    protected void handleQueuedData() {
        // not needed
    }

    @Override
    public void connect(final SuccessFailureListener listener) {
        // Passes this accessory as the delegate, so incoming bytes and state changes arrive at
        // onIncomingData and connectionStateChanged; the listener reports whether connecting
        // worked.
        mCommunicationModule.connect(this, listener);
    }

    @Override
    public void modulesShouldAbort() {
        // not needed
    }

    @Override
    public void onIncomingData(byte[] data) {
        // Incoming data is only logged as hex; nothing is parsed, queued or handed to a module.
        Log.t("MockPaymentAccessory", "Got incoming data: " + ByteHelper.toHexString(data));
    }

    @Override
    public void connectionStateChanged(AccessoryConnectionState state) {
        Log.t("MockPaymentAccessory", "Connection state changed: " + state);
    }

    @Override
    public void disconnect(final SuccessFailureListener listener) {
        mCommunicationModule.disconnect(listener);
    }

    @Override
    public void displayIdleScreen(final PaymentAccessoryDisplayActionListener listener) {
        // Adapts the module's listener type to the caller's: the accessory argument is dropped,
        // and success or the error is passed on.
        this.mDisplayModule.displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {
                listener.success();
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.failure(error);
            }
        });
    }
    
    @Override
    public void displayText(final GenericOperationSuccessFailureListener<Accessory, String[]> listener, String[] lines) {
        // Wraps the caller's listener instead of handing it over directly; both callbacks forward
        // the accessory, the lines and any error unchanged.
        this.mDisplayModule.displayText(lines, new GenericOperationSuccessFailureListener<Accessory, String[]>() {
            @Override
            public void onOperationFailure(Accessory t, MposError error) {
                listener.onOperationFailure(t, error);
                
            }

            @Override
            public void onOperationSuccess(Accessory t, String[] o) {
                listener.onOperationSuccess(t, o);
                
            }
        });
    }

    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType type) {
        // Each call builds a new component, so listeners registered on one returned printer or
        // tipping component are not carried over to the next call. Any type other than PRINTER or
        // TIPPING yields null.
        AccessoryComponent result = null;
        
        switch (type) {
        case PRINTER:
            result = new MockPrinterComponent();
            break;
        case TIPPING:
            result = new MockTippingComponent();
            break;
        default:
            break;
        }
        
        return result;
    }

    @Override
    public EncryptionDetails getEncryptionDetails() {
        // All three states are NOT_INITIALIZED only when a required
        // update includes SECURITY; in every other case they are READY.
        MockConfiguration configuration = DefaultMockConfiguration.getDefault();
        
        // Example: behaviour UPDATE_AVAILABLE_AND_REQUIRED with components {SECURITY, FIRMWARE}
        // gives NOT_INITIALIZED, while the same components under any other behaviour give READY.
        if (configuration.getUpdateBehavior() == AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED &&
                configuration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.SECURITY)) {
            return new EncryptionDetails(EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_INITIALIZED);
        }
        else {
            return new EncryptionDetails(EncryptionDetailsState.READY, EncryptionDetailsState.READY, EncryptionDetailsState.READY);
        }
    }

    @Override
    public boolean firmwareUpdateRequired(WhitelistAccessory whitelistAccessory) {
        // True only when updates are required and the component set names FIRMWARE. With
        // {SOFTWARE} this returns false while softwareUpdateRequired returns true. The whitelist
        // entry is never consulted.
        if (this.configuration.getUpdateBehavior() == AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            return this.configuration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.FIRMWARE);
        } else {
            return false;
        }
    }

    @Override
    public boolean softwareUpdateRequired(WhitelistAccessory whitelistAccessory) {
        // Same rule as firmwareUpdateRequired, keyed on SOFTWARE.
        if (this.configuration.getUpdateBehavior() == AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            return this.configuration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.SOFTWARE);
        }
        else {
            return false;
        }
    }

    @Override

    public boolean configurationUpdateRequired(WhitelistAccessory whitelistAccessory) {
        // Same rule as firmwareUpdateRequired, keyed on CONFIGURATION.
        if (this.configuration.getUpdateBehavior() == AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            return this.configuration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.CONFIGURATION);
        }
        else {
            return false;
        }
    }
}
