/*
 * Builds an Accessory and the CommunicationModule it talks through, both chosen from the family
 * and connection type in the AccessoryOptions given at construction. Vendor classes are looked up
 * by fully qualified name and built through reflection, so a vendor library only has to be on the
 * classpath when its family is used; the mock types are built directly. createAccessory hands the
 * module it receives to the accessory's constructor, so the module is built first. Unsupported
 * combinations and failed lookups end in IllegalArgumentException, after the underlying exception
 * is logged.
 */
package io.mpos.accessory.factory;

import android.content.Context;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryOptions;
import io.mpos.internal.mock.MockCommunicationModule;
import io.mpos.mock.accessory.MockPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.helper.Log;

import java.lang.reflect.Constructor;

public class AccessoryFactory {

    /**
     * Read on every call, so both factory methods decide from the same family, connection type and
     * locale.
     */
    private final AccessoryOptions options;

    public AccessoryFactory(AccessoryOptions options) {
        this.options = options;
    }

    /**
     * Dispatches on the family alone; the connection type plays no part here. Each reflective case
     * needs a public constructor taking exactly one CommunicationModule, and every accessory built
     * gets the options' locale.
     */
    public Accessory createAccessory(CommunicationModule communicationModule){

        // Stays null for any family that has no case below, and the method then returns null
        // instead of throwing.
        Accessory thisAccessory = null;

        switch (options.getFamily()) {
            case UNKNOWN:
                // UNKNOWN is rejected outright, since there is no class to build for it.
                throw new IllegalArgumentException("Cannot create accessory for type UNKNOWN");
            case MOCK:
                thisAccessory =  new MockPaymentAccessory(communicationModule);
                thisAccessory.setLocale(options.getLocale());
                break;
            case VERIFONE_E105:
                try {
                    // Class.forName throws ClassNotFoundException when the vendor library is
                    // absent, which the catch below turns into IllegalArgumentException.
                    Class<?> thisClass = Class.forName("io.mpos.accessories.verifone.VerifoneE105PaymentAccessory");
                    Constructor thisConstructor  = thisClass.getConstructor(CommunicationModule.class);
                    thisAccessory = (Accessory) thisConstructor.newInstance(communicationModule);
                    thisAccessory.setLocale(options.getLocale());
                } catch (Exception exception){
                    Log.e("CommunicationModuleHelper", "Can't create a VerifoneE105PaymentAccessory instance. Did you add the mpos.accessories.verifone-e105 library to your classpath?", exception);
                    throw new IllegalArgumentException("Can't create a VerifoneE105PaymentAccessory instance. Did you add the mpos.accessories.verifone-e105 library to your classpath?");
                }
                break;
            // Both BBPOS families get the same accessory class; they differ only in which module
            // createCommunicationModule builds for audio jack.
            case BBPOS_WISE:
            case BBPOS_CHIPPER:
                try {
                    Class<?> thisClass = Class.forName("io.mpos.accessories.bbpos.BbposPaymentAccessory");
                    Constructor thisConstructor  = thisClass.getConstructor(CommunicationModule.class);
                    thisAccessory = (Accessory) thisConstructor.newInstance(communicationModule);
                    thisAccessory.setLocale(options.getLocale());
                } catch (Exception exception){
                    Log.e("CommunicationModuleHelper", "Can't create a BbposPaymentAccessory instance. Did you add the mpos.accessories.bbpos library to your classpath?", exception);
                    throw new IllegalArgumentException("Can't create a BbposPaymentAccessory instance. Did you add the mpos.accessories.bbpos library to your classpath?");
                }
                break;
            case MIURA_MPI:
                try {
                    Class<?> thisClass = Class.forName("io.mpos.accessories.miura.MiuraPaymentAccessory");
                    Constructor thisConstructor  = thisClass.getConstructor(CommunicationModule.class);
                    thisAccessory = (Accessory) thisConstructor.newInstance(communicationModule);
                    thisAccessory.setLocale(options.getLocale());
                } catch (Exception exception){
                    Log.e("CommunicationModuleHelper", "Can't create a MiuraPaymentAccessory instance.", exception);
                    throw new IllegalArgumentException("Can't create a MiuraPaymentAccessory instance. Did you add io.mpos.accessories.miura package to your classpath?");
                }
                break;
            case SEWOO:
                try {
                    Class<?> thisClass  = Class.forName("io.mpos.accessories.sewoo.SewooAccessory");
                    Constructor thisConstructor  = thisClass.getConstructor(CommunicationModule.class);
                    thisAccessory =  (Accessory) thisConstructor.newInstance(communicationModule);
                    thisAccessory.setLocale(options.getLocale());
                } catch (Exception exception){
                    Log.e("CommunicationModuleHelper", "Can't create a SewooAccessory instance. Have you added the mpos.accessories.sewoo lib to your classpath?", exception);
                    throw new IllegalArgumentException("Can't create a SewooAccessory instance. Have you added the mpos.accessories.sewoo lib to your classpath?");
                }

                break;
        }

        return thisAccessory;

    }

    /**
     * Chooses first by family, then by connection type. Reflective modules take (Context,
     * AccessoryOptions) except the TCP one, which takes only the options. Mock options with an
     * UNKNOWN connection type still succeed, because the family check comes first.
     */
    public CommunicationModule createCommunicationModule(Context applicationContext){

        // Left without an initial value: the compiler then requires every path below to assign it
        // or throw.
        CommunicationModule thisCommunicationModule;

        switch (options.getFamily()) {
            case UNKNOWN:
                throw new IllegalArgumentException("Cannot create communication module for accessory family mode UNKNOWN");
            case MOCK:
                // The mock module is built directly from the options, whatever their connection
                // type.
                thisCommunicationModule = new MockCommunicationModule(options);
                break;
            default:
                // Reached only for real families; here the connection type decides, and some types
                // also look at the family again.
                switch (options.getConnectionType()) {
                    case UNKNOWN:
                        throw new IllegalArgumentException("Cannot create communication module for connection type UNKNOWN");
                    case AUDIO_JACK:
                        // Declared at the level of the switch block, so the EXTERNAL_ACCESSORY
                        // case reuses it. The SEWOO_SDK and TCP cases declare their own variable
                        // inside nested blocks and must use another name to avoid clashing with
                        // this one.
                        Class<?> thisClass ;

                        // Only BBPOS_CHIPPER gets the BBPOS module over audio jack; every other
                        // family, BBPOS_WISE included, falls to the Verifone E105 module.
                        if (options.getFamily() == AccessoryFamily.BBPOS_CHIPPER){
                            try {
                                thisClass = Class.forName("io.mpos.accessories.bbpos.chipper.comlinks.BbposCommunicationModule");
                                Constructor thisConstructor  = thisClass.getConstructor(Context.class, AccessoryOptions.class);
                                thisCommunicationModule = (CommunicationModule) thisConstructor.newInstance(applicationContext, options);
                            } catch (Exception exception){
                                Log.e("CommunicationModuleHelper", "Can't create an BbposCommunicationModule instance. Have you added the mpos.accessories.bbpos-chipper lib to your classpath?", exception);
                                throw new IllegalArgumentException("Can't create an BbposCommunicationModule instance. Have you added the mpos.accessories.bbpos-chipper lib to your classpath?");
                            }
                        } else {
                            try {
                                thisClass = Class.forName("io.mpos.comlinks.verifoneE105.VerifoneE105CommunicationModule");
                                Constructor thisConstructor  = thisClass.getConstructor(Context.class, AccessoryOptions.class);
                                thisCommunicationModule =  (CommunicationModule) thisConstructor.newInstance(applicationContext, options);
                            } catch (Exception exception){
                                Log.e("CommunicationModuleHelper", "Can't create an VerifoneE105CommunicationModule instance. Have you added the mpos.comlinks.verifone-e105 lib to your classpath?", exception);
                                throw new IllegalArgumentException("Can't create an VerifoneE105CommunicationModule instance. Have you added the mpos.comlinks.verifone-e105 lib to your classpath?");
                            }
                        }
                        break;
                    case EXTERNAL_ACCESSORY:
                        // SEWOO family gets its own module; any other family, for example
                        // MIURA_MPI options built for Bluetooth, gets the generic external module.
                        if (options.getFamily() == AccessoryFamily.SEWOO){
                            try {
                                thisClass = Class.forName("io.mpos.accessories.sewoo.comlinks.SewooCommunicationModule");
                                Constructor thisConstructor  = thisClass.getConstructor(Context.class, AccessoryOptions.class);
                                thisCommunicationModule =  (CommunicationModule) thisConstructor.newInstance(applicationContext, options);
                            } catch (Exception exception){
                                Log.e("CommunicationModuleHelper", "Can't create a SewooCommunicationModule instance. Have you added the mpos.accessories.sewoo lib to your classpath?", exception);
                                throw new IllegalArgumentException("Can't create a SewooCommunicationModule instance. Have you added the mpos.accessories.sewoo lib to your classpath?");
                            }
                        } else {
                            try {
                                thisClass = Class.forName("io.mpos.comlinks.bluetooth.ExternalCommunicationModule");
                                Constructor thisConstructor  = thisClass.getConstructor(Context.class, AccessoryOptions.class);
                                thisCommunicationModule =  (CommunicationModule) thisConstructor.newInstance(applicationContext, options);
                            } catch (Exception exception){
                                Log.e("CommunicationModuleHelper", "Can't create an ExternalCommunicationModule instance. Have you added the mpos.comlinks.bluetooth lib to your classpath?", exception);
                                throw new IllegalArgumentException("Can't create an ExternalCommunicationModule instance. Have you added the mpos.comlinks.bluetooth lib to your classpath?");
                            }
                        }


                        break;
                    // Builds the Sewoo module without looking at the family at all.
                    case SEWOO_SDK:
                        try {
                            Class<?> thisClass1  = Class.forName("io.mpos.accessories.sewoo.comlinks.SewooCommunicationModule");
                            Constructor thisConstructor  = thisClass1.getConstructor(Context.class, AccessoryOptions.class);
                            thisCommunicationModule =  (CommunicationModule) thisConstructor.newInstance(applicationContext, options);
                        } catch (Exception exception){
                            Log.e("CommunicationModuleHelper", "Can't create a SewooCommunicationModule instance. Have you added the mpos.accessories.sewoo lib to your classpath?", exception);
                            throw new IllegalArgumentException("Can't create a SewooCommunicationModule instance. Have you added the mpos.accessories.sewoo lib to your classpath?");
                        }
                        break;
                    case TCP:
                        // TCP is supported for MIURA_MPI only: options made by
                        // createTcpOptions(MIURA_MPI, address, port) yield the TCP module, while
                        // the same call with VERIFONE_E105 reaches the throw below.
                        if (options.getFamily() == AccessoryFamily.MIURA_MPI) {
                            try {
                                Class<?> thisClass1  = Class.forName("io.mpos.comlinks.tcp.TcpCommunicationModule");
                                // Unlike the other reflective modules, this constructor takes no
                                // Context.
                                Constructor thisConstructor  = thisClass1.getConstructor(AccessoryOptions.class);
                                thisCommunicationModule =  (CommunicationModule) thisConstructor.newInstance(options);
                            } catch (Exception exception){
                                Log.e("CommunicationModuleHelper", "Can't create an TcpCommunicationModule instance. Have you added the mpos.comlinks.tcp lib to your classpath?", exception);
                                throw new IllegalArgumentException("Can't create an TcpCommunicationModule instance. Have you added the mpos.comlinks.tcp lib to your classpath?");
                            }
                            // Breaks out of the inner switch only when the Miura module was built;
                            // every other family falls through to the throw.
                            break;
                        }
                        throw new IllegalArgumentException("No implementation that allows to create accessory" + options.getFamily() + "using connection type:" + options.getConnectionType());

                    default:
                        // Covers any connection type that has no case above.
                        throw new IllegalArgumentException("No implementation that allows to create accessory for connection type:" + options.getConnectionType());

                }
                // Leaves the outer switch once the inner one has assigned the module without
                // throwing.
                break;
        }

        // Never null at this point, since every path that reaches it has assigned a module.
        return thisCommunicationModule;

    }
}
