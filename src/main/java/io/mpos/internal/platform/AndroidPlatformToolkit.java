/*
 * Builds the Android platform services the SDK uses once, in the constructor, and hands out those
 * same instances: assets, device information, accessory options, event dispatch to the main
 * thread, localization and logging. Requests for accessory options go through
 * AccessoryOptionsBuilder with the shared options factory. Each createAccessory call builds a
 * fresh AccessoryFactory, which creates a communication module with the stored context and wraps
 * it in an accessory.
 */
package io.mpos.internal.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.accessories.AccessoryOptionsFactory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessory.factory.AccessoryFactory;
import io.mpos.accessory.factory.DefaultAccessoryOptionsFactory;
import io.mpos.internal.accessory.AccessoryOptionsBuilder;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.platform.MposLogger;
import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.android.impl.AndroidAssetsLoader;
import io.mpos.shared.communicationmodules.CommunicationModule;

public class AndroidPlatformToolkit implements PlatformToolkit {
    private Context context;
    private AccessoryOptionsFactory accessoryOptionsFactory;
    private EventDispatcher eventDispatcher;
    private AssetsLoader assetsLoader;
    private DeviceInformation deviceInformation;
    private LocalizationToolbox localizationToolbox;
    private MposLogger logger;

    public AndroidPlatformToolkit(Context context) {
        this.context = context;
        assetsLoader = new AndroidAssetsLoader(context);
        // Device information must exist before the options factory, which takes its locale from
        // it. Swapping these two lines would dereference a null field.
        deviceInformation = new AndroidDeviceInformation(context);
        accessoryOptionsFactory = new DefaultAccessoryOptionsFactory(deviceInformation.getLocale());
        // Bound to the main looper, so events fired through the dispatcher run on the UI thread
        // whatever thread fires them.
        Handler handler = new Handler(Looper.getMainLooper());
        eventDispatcher = new HandlerEventDispatcher(handler);
        localizationToolbox = new AndroidLocalizationToolbox(context);
        logger = new AndroidMposLogger();
    }

    @Override
    public Accessory createAccessory(AccessoryOptions accessoryOptions) {
        // The communication module is created first because the accessory is built around it.
        AccessoryFactory accessoryFactory = new AccessoryFactory(accessoryOptions);
        CommunicationModule communicationModule = accessoryFactory.createCommunicationModule(context);
        return accessoryFactory.createAccessory(communicationModule);
    }

    @Override
    public AccessoryOptions createAccessoryOptions(AccessoryFamily accessoryFamily) {
        return AccessoryOptionsBuilder.createOptionsForFamily(accessoryOptionsFactory, accessoryFamily);
    }

    @Override
    public AccessoryOptions createAccessoryOptions(AccessoryParameters parameters) {
        return AccessoryOptionsBuilder.createOptionsForParameters(accessoryOptionsFactory, parameters);
    }

    @Override
    public AccessoryOptionsFactory getAccessoryOptionsFactory() {
        return accessoryOptionsFactory;
    }

    @Override
    public AssetsLoader getAssetsLoader() {
        return assetsLoader;
    }

    @Override
    public DeviceInformation getDeviceInformation() {
        return deviceInformation;
    }

    @Override
    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    @Override
    public LocalizationToolbox getLocalizationToolbox() {
        return localizationToolbox;
    }

    @Override
    public MposLogger getLogger() {
        return logger;
    }

    @Override
    public boolean isDebugBuild() {
        // Fixed to false.
        return false;
    }
}
