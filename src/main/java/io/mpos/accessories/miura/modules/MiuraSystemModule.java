/*
 * Carries out system operations on a payment accessory by building one chain handler per step,
 * registering it with addAndSetupChainHandler and, in each callback, removing that handler from
 * the accessory before reporting to the caller's listener or starting the next step.
 * getInformation runs three steps in order: reset info builds the details, battery status is
 * stored on the accessory, then extended device info is requested only for software version 1-30
 * or later. initialize runs the abort handler and then the clock handler. setConfiguration,
 * setSoftware and setFirmware upload the given files through a FileUploader and restart the
 * accessory once the upload succeeds.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.FileUploader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbortHandler;
import io.mpos.accessories.miura.handlers.BatteryStatusChainHandler;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.chain.DeviceInfoHandler;
import io.mpos.accessories.miura.chain.GetConfigurationChainHandler;
import io.mpos.accessories.miura.chain.RestartChainHandler;
import io.mpos.accessories.miura.chain.ResetChainHandler;
import io.mpos.accessories.miura.chain.SystemClockChainHandler;
import io.mpos.accessories.miura.chain.listener.BatteryStatusCallback;
import io.mpos.accessories.miura.chain.listener.ChainListener;
import io.mpos.accessories.miura.chain.listener.ConfigurationListener;
import io.mpos.accessories.miura.chain.listener.ResetListener;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiuraSystemModule extends AbstractSystemModule {

    /**
     * Holds the uploader of the most recent uploadFiles call; each call replaces it with a new
     * one.
     */
    private FileUploader fileUploader;

    public MiuraSystemModule(PaymentAccessory accessory){
        super(accessory);
    }

    /**
     * The accessory given to the constructor must be a MiuraPaymentAccessory, or this cast throws
     * ClassCastException on the first operation.
     */
    final MiuraPaymentAccessory getAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    /**
     * Second step of getInformation: on a battery status it stores level and state on the
     * accessory and continues with fetchExtendedInformation; on a battery error it reports failure
     * and the chain stops.
     */
    void fetchInformation(final SystemGetInformationListener listener, final AccessoryDetails details) {
        BatteryStatusChainHandler batteryStatusChainHandler = new BatteryStatusChainHandler(getAccessory(), new BatteryStatusCallback() {
            @Override
            public void onBatteryStatus(ChainHandler chainHandler, int batteryLevel, AccessoryBatteryState accessoryBatteryState) {
                // The handler is removed before the next step registers its own handler, so a
                // finished handler does not stay registered with the accessory.
                getAccessory().removeChainHandler(chainHandler);
                getAccessory().setBatteryLevel(batteryLevel);
                getAccessory().setAccessoryBatteryState(accessoryBatteryState);
                // Battery values are stored before this call, so they are already on the accessory
                // when the listener later gets success.
                fetchExtendedInformation(listener, details);
            }

            @Override
            public void onBatteryError(ChainHandler chainHandler, DefaultMposError mposError) {
                getAccessory().removeChainHandler(chainHandler);
                listener.failure(mAccessory, mposError);
            }

            @Override
            public void onBatteryStatusChanged(ChainHandler chainHandler, int batteryLevel, AccessoryBatteryState accessoryBatteryState) {
                // none follow: the handler is removed with the first status
            }
        });
        // Nothing runs until the handler is registered here; the callbacks above fire later.
        getAccessory().addAndSetupChainHandler(batteryStatusChainHandler);
    }

    /**
     * Second step of initialize, reached only after the abort handler succeeded; its result goes
     * straight to the caller's listener.
     */
    void runInitialize(final SystemInitializeListener listener) {
        SystemClockChainHandler clockSyncChainHandler = new SystemClockChainHandler(getAccessory(), new ChainListener() {
            @Override
            public void onSuccess(ChainHandler chainHandler) {
                getAccessory().removeChainHandler(chainHandler);
                listener.success(mAccessory);
            }

            @Override
            public void onFailure(ChainHandler chainHandler, MposError mposError) {
                getAccessory().removeChainHandler(chainHandler);
                listener.failure(mAccessory, mposError);
            }
        });
        getAccessory().addAndSetupChainHandler(clockSyncChainHandler);
    }

    /**
     * Every list element must be a WhitelistAccessoryRequirement, or the cast throws; name and
     * data are copied into an AccessoryFile and queued in list order.
     */
    void uploadFiles(List files, SuccessFailureListener listener) {
        fileUploader = new FileUploader(getAccessory(), listener);
        for(Object file : files){
            WhitelistAccessoryRequirement whitelistAccessoryRequirement = (WhitelistAccessoryRequirement)file;
            AccessoryFile accessoryFile = new AccessoryFile(whitelistAccessoryRequirement.getName(), whitelistAccessoryRequirement.getData());
            fileUploader.addFile(accessoryFile);
        }
        // The upload starts only after all files are queued; the listener receives the overall
        // result.
        fileUploader.uploadCurrent();
    }

    /**
     * Final step of getInformation. Example: version "1-25" compares to "1-30" as "25" against
     * "30", giving a positive result, so success is reported with AccessoryType.UNKNOWN and no
     * request is made; "1-100" gives "30" against "100", shorter first, so the request is sent.
     */
    void fetchExtendedInformation(final SystemGetInformationListener listener, final AccessoryDetails details) {
        // extended device information is only available from software version 1-30 on
        if (compareVersions("1-30", details.getSoftwareVersion()) > 0) {
            Log.t("MiuraSystemModule", "extended device info=" + "1-30" + " current=" + details.getSoftwareVersion() + " not available. we are done.");
            listener.success(mAccessory, details, AccessoryType.UNKNOWN);
            return;
        }

        Log.t("MiuraSystemModule", "extended device info=" + "1-30" + " current=" + details.getSoftwareVersion() + " available. getting extended info.");
        DeviceInfoHandler deviceInfoHandler = new DeviceInfoHandler(getAccessory(), new GenericOperationSuccessFailureListener<ChainHandler, TwoValueHolder<String, AccessoryType>>() {
            @Override
            public void onOperationFailure(ChainHandler handler, MposError error) {
                getAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }

            @Override
            public void onOperationSuccess(ChainHandler handler, TwoValueHolder<String, AccessoryType> deviceDetails) {
                getAccessory().removeChainHandler(handler);
                // The serial from the reset info is replaced only when the device returns one and
                // the details object is a DefaultAccessoryDetails; the accessory type is passed on
                // either way.
                if (deviceDetails.getFirst() != null) {
                    if (details instanceof DefaultAccessoryDetails) {
                        DefaultAccessoryDetails detailsToSet = (DefaultAccessoryDetails)details;
                        detailsToSet.setSerialNumber(deviceDetails.getFirst());
                    }
                }
                listener.success(mAccessory, details, deviceDetails.getSecond());
            }
        });
        getAccessory().addAndSetupChainHandler(deviceInfoHandler);
    }

    /**
     * Compares versions such as "1-30" part by part as numbers, so "1-100" is above "1-30".
     */
    public static int compareVersions(String first, String second) {
        // Both arguments must be non-null. Splitting on runs of non-digits leaves only the digit
        // groups, though a leading non-digit produces an empty first part, for example "v1-30"
        // gives "", "1", "30".
        String[] firstParts = first.split("\\D+");
        String[] secondParts = second.split("\\D+");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            // Stripping leading zeros makes "030" equal "30" and turns "0" into "", so a missing
            // part counts as zero: "1-30" and "1-30-0" compare equal.
            String a = i < firstParts.length ? firstParts[i].replaceFirst("^0+", "") : "";
            String b = i < secondParts.length ? secondParts[i].replaceFirst("^0+", "") : "";
            // Without leading zeros, the longer digit string is the larger number; comparing
            // lengths avoids parsing, so very long parts cannot overflow. Only the sign of the
            // result carries meaning.
            if (a.length() != b.length()) {
                return a.length() - b.length();
            }
            // For digit strings of equal length, lexicographic order is numeric order, for example
            // "25" before "30".
            int result = a.compareTo(b);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public void getConfiguration(final SystemGetConfigurationListener listener) {
        // The set of files from the handler is passed to the listener unchanged.
        GetConfigurationChainHandler getConfigurationChainHandler = new GetConfigurationChainHandler(getAccessory(), new ConfigurationListener() {
            @Override
            public void onConfigurationFailed(ChainHandler chainHandler, MposError mposError) {
                getAccessory().removeChainHandler(chainHandler);
                listener.failure(mAccessory, mposError);
            }

            @Override
            public void onConfigurationReceived(ChainHandler chainHandler, Set files) {
                getAccessory().removeChainHandler(chainHandler);
                listener.success(mAccessory, files);
            }
        });
        getAccessory().addAndSetupChainHandler(getConfigurationChainHandler);
    }

    @Override
    public void getInformation(final SystemGetInformationListener listener) {
        // First step of getInformation; the handler delivers a map of device values, and the chain
        // continues through fetchInformation.
        ResetChainHandler serialNumber = new ResetChainHandler(getAccessory(), new ResetListener() {
            @Override
            public void onResetInfo(ChainHandler chainHandler, Map map) {
                // The map must hold a serialNumber entry, otherwise the length check below throws
                // NullPointerException.
                String serialNumber = (String) map.get("serialNumber");
                // left-pad short serial numbers with zeros to nine digits
                if (serialNumber.length() < 9) {
                    // Example: "12345" gives "00000000012345", and substring(5) keeps the last
                    // nine characters, "000012345".
                    serialNumber = ("000000000" + serialNumber).substring(serialNumber.length());
                }

                // The version values are read under these keys and passed to the details
                // constructor in this order, with deviceType in the firmware position.
                String softwareVersion = (String) map.get("osVersion");
                String bootloaderVersion = (String) map.get("mpiVersion");
                String firmwareVersion = (String) map.get("deviceType");

                DefaultAccessoryDetails details = new DefaultAccessoryDetails(serialNumber, softwareVersion, bootloaderVersion, firmwareVersion);

                // The handler is removed only after the details are built, and before the battery
                // step registers its handler.
                getAccessory().removeChainHandler(chainHandler);

                fetchInformation(listener, details);
            }

            @Override
            public void onResetFailed(ChainHandler chainHandler, MposError mposError) {
                getAccessory().removeChainHandler(chainHandler);
                listener.failure(mAccessory, mposError);
            }
        });
        getAccessory().addAndSetupChainHandler(serialNumber);
    }

    @Override
    public void initialize(final SystemInitializeListener listener) {
        // The abort handler runs first; the clock step starts only on its success, and a failure
        // ends initialize without it.
        AbortHandler readAbortChainHandler = new AbortHandler(getAccessory(), new ChainListener() {
            @Override
            public void onSuccess(ChainHandler chainHandler) {
                getAccessory().removeChainHandler(chainHandler);
                runInitialize(listener);
            }

            @Override
            public void onFailure(ChainHandler chainHandler, MposError mposError) {
                getAccessory().removeChainHandler(chainHandler);
                listener.failure(mAccessory, mposError);
            }
        });
        getAccessory().addAndSetupChainHandler(readAbortChainHandler);
    }

    @Override
    public void restart(final SystemRestartListener listener) {
        // A single step: the restart result goes directly to the listener.
        RestartChainHandler restartChainHandler = new RestartChainHandler(getAccessory(), new ChainListener() {
            @Override
            public void onSuccess(ChainHandler chainHandler) {
                getAccessory().removeChainHandler(chainHandler);
                listener.success(mAccessory);
            }

            @Override
            public void onFailure(ChainHandler chainHandler, MposError mposError) {
                getAccessory().removeChainHandler(chainHandler);
                listener.failure(mAccessory, mposError);
            }
        });
        getAccessory().addAndSetupChainHandler(restartChainHandler);
    }

    /**
     * Upload first, restart second; the listener learns of success only after both steps succeed,
     * and receives the configuration list it was given.
     */
    @Override
    public void setConfiguration(final List configuration, final SystemSetConfigurationListener listener) {
        uploadFiles(configuration, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object response) {
                RestartChainHandler restartChainHandler = new RestartChainHandler(getAccessory(), new ChainListener() {
                    @Override
                    public void onSuccess(ChainHandler chainHandler) {
                        getAccessory().removeChainHandler(chainHandler);
                        listener.success(mAccessory, configuration, true);
                    }

                    @Override
                    public void onFailure(ChainHandler chainHandler, MposError mposError) {
                        getAccessory().removeChainHandler(chainHandler);
                        listener.failure(mAccessory, mposError);
                    }
                });
                getAccessory().addAndSetupChainHandler(restartChainHandler);
            }

            @Override
            public void onFailure(MposError mposError) {
                // The upload's own error is dropped here, so callers only see a generic
                // ACCESSORY_ERROR, while setSoftware forwards the original error.
                listener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        });
    }

    @Override
    public void setFirmware(List files, SystemSetSoftwareListener listener) {
        // Firmware goes through exactly the same upload-then-restart path as software.
        setSoftware(files, listener);
    }
    
    @Override
    public void setSoftware(final List software, final SystemSetSoftwareListener listener) {
        // Unlike setConfiguration, every failure here, from upload or restart, passes the software
        // list and the original error to the listener.
        uploadFiles(software, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object response) {
                Log.t("MiuraSystemModule", "uploading files success. starting restart handler.");
                RestartChainHandler restartChainHandler = new RestartChainHandler(getAccessory(), new ChainListener() {
                    @Override
                    public void onSuccess(ChainHandler chainHandler) {
                        Log.t("MiuraSystemModule", "restart handler success");
                        getAccessory().removeChainHandler(chainHandler);
                        listener.success(mAccessory, software, true);
                    }

                    @Override
                    public void onFailure(ChainHandler chainHandler, MposError mposError) {
                        Log.t("MiuraSystemModule", "restart handler failure");
                        getAccessory().removeChainHandler(chainHandler);
                        listener.failure(mAccessory, software, mposError);
                    }
                });
                // The restart handler is created and registered only once every queued file has
                // uploaded.
                getAccessory().addAndSetupChainHandler(restartChainHandler);
            }

            @Override
            public void onFailure(MposError mposError) {
                Log.t("MiuraSystemModule", "uploading files failed.");
                listener.failure(mAccessory, software, mposError);
            }
        });
    }
}
