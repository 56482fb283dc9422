package io.mpos;

import android.content.Context;

import io.mpos.cardpresent.DefaultTransactionProvider;
import io.mpos.internal.accessory.ContextUtils;
import io.mpos.internal.platform.AndroidPlatformToolkit;
import io.mpos.accounts.listeners.LoginListener;
import io.mpos.accounts.listeners.PasswordResetRequestListener;
import io.mpos.errors.MposError;
import io.mpos.processing.base.callbacks.AccountLoginListener;
import io.mpos.processing.base.callbacks.AccountOperationListener;
import io.mpos.processing.base.backend.BackendAccountsProcessor;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.ProviderOptionsFactory;
import io.mpos.shared.MposHelper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProviderHelper;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

/**
 * API for interacting with the mPOS SDK.
 *
 */
public abstract class Mpos {
    /**
     * Read from the generated constant, so it always matches the VERSION_NAME the SDK was built
     * with.
     */
    private static final String SDK_VERSION = BuildConfig.VERSION_NAME;

    /**
     * Removes the shared Provider instance held by {@link MposHelper}.
     */
    public static void clearSharedProvider() {
        MposHelper.clearSharedProvider();
    }

    /**
     * Creates a new Provider instance. Please note that creating a new Provider instance does not
     * set it to be the {@link #getSharedProvider()} singleton instance. In order to create the
     * singleton instance, use {@link #getOrCreateSharedProvider(Context, ProviderOptions)}.
     *
     * <p>
     * Throws an {@link IllegalArgumentException} if the provider mode of the options is UNKNOWN.
     * </p>
     *
     * @param applicationContext Context of your application, e.g. {@link android.app.Activity Activity} or
     *                           {@link android.app.Service Service}.
     * @param options {@link ProviderOptions} instance, obtained through
     *                {@link #getProviderOptionsFactory()}.
     * @return new Provider instance with the supplied options.
     */
    public static Provider createProvider(final Context applicationContext, final ProviderOptions options) {
        // The toolkit is built from the context returned by toApplicationContext, not from the one
        // passed in.
        final Context thisContext = ContextUtils.toApplicationContext(applicationContext);

        AndroidPlatformToolkit toolkit = new AndroidPlatformToolkit(thisContext);

        // This runs before the mode check, so even a call rejected below still logs the version
        // line.
        Log.i("mPOS", "+++++++++ mPOS version=" + Mpos.getVersion() + " (" + BuildConfig.VERSION_CODE + ") " + " debug build="+ BuildConfig.DEBUG_BUILD +" +++++++++");

        // A null options argument fails here with a NullPointerException, before any mode check.
        ProviderMode thisMode = options.getProviderMode();

        // Only UNKNOWN is rejected; every other mode yields a DefaultProvider. The result is not
        // stored as the shared provider.
        switch (thisMode) {
            case UNKNOWN:
                throw new IllegalArgumentException("providerMode must not be UNKNOWN");
            default:
                return new DefaultProvider(toolkit, options);
        }
    }

    /**
     * <p>
     * Creates a new {@link TransactionProvider} instance whose options allow all
     * {@link TransactionAction} values.
     * </p>
     *
     * @param applicationContext Context of your application, e.g. {@link android.app.Activity Activity} or
     *                           {@link android.app.Service Service}.
     * @param providerMode The {@link ProviderMode} to use.
     * @param identifier The identifier passed to the provider options.
     * @param secretKey The secret key that corresponds to the given identifier.
     * @return new TransactionProvider instance with the supplied options.
     */
    public static TransactionProvider createTransactionProvider(final Context applicationContext,
                                                                ProviderMode providerMode,
                                                                String identifier,
                                                                String secretKey) {
        // Every TransactionAction is always allowed. Unlike createProvider, this path neither
        // checks for UNKNOWN nor logs the version line.
        final ProviderOptions options = MposHelper.getProviderOptionsFactory().createProviderOptions(providerMode, identifier, secretKey, EnumSet.allOf(TransactionAction.class));
        final Context context = ContextUtils.toApplicationContext(applicationContext);
        AndroidPlatformToolkit toolkit = new AndroidPlatformToolkit(context);


        // Returned directly and never registered as the shared provider.
        return new DefaultTransactionProvider(toolkit, options);
    }

    /**
     * <p>
     * Creates a new {@link Provider} with the given options and sets it as a
     * singleton instance.
     * </p>
     *
     * <p>
     * Use {@link #getSharedProvider()} to obtain the instance.
     * </p>
     *
     * <p>
     * In case the shared provider already exists, the method does not create a new instance but
     * simply returns the existing instance.
     * </p>
     *
     * @param applicationContext Your application's Context instance.
     * @param options {@link ProviderOptions} instance, obtained through
     *                {@link #getProviderOptionsFactory()}.
     * @return Provider instance that is now available as a singleton.
     */
    public static Provider getOrCreateSharedProvider(Context applicationContext, final ProviderOptions options) {
        // When a shared provider already exists, options and context are ignored. A second call
        // with different options still returns the first instance.
        if (Mpos.getSharedProvider() == null) {
            Mpos.setSharedProvider(Mpos.createProvider(ContextUtils.toApplicationContext(applicationContext), options));
        } else {
            Log.i("MPOS", "Reusing old instance.");
        }

        // Reads back through the getter, so the caller gets whatever MposHelper holds after the
        // set.
        return Mpos.getSharedProvider();
    }

    /**
     * Obtain an instance of {@link ProviderOptionsFactory}
     *
     * @return {@link ProviderOptionsFactory} instance for creating instances of {@link ProviderOptions}
     */
    public static ProviderOptionsFactory getProviderOptionsFactory() {
         return MposHelper.getProviderOptionsFactory();
    }

    /**
     * Get a reference to the SDK's singleton Provider instance.
     * In order to set the singleton instance, use {@link #getOrCreateSharedProvider(Context, ProviderOptions)}
     * or {@link #setSharedProvider(Provider)}.
     *
     * @return {@link Provider} instance.
     */
    public static Provider getSharedProvider() {
        return MposHelper.getSharedProvider();
    }

    /**
     * Returns the SDK version.
     *
     * @return SDK version.
     */
    public static String getVersion() {
        return SDK_VERSION;
    }

    /**
     * Logs in a merchant with the provided arguments, which in turn provide
     * an application name and token.
     * <p>
     * This is a static method that does not use a shared provider.
     * </p>
     *
     * @param applicationContext Your application's Context instance.
     * @param providerMode mode for the provider.
     * @param identifier {@link String} parameter.
     * @param username {@link String} parameter.
     * @param password Login password.
     * @param listener {@link LoginListener} instance which is called when the login
     *                 either succeeds or fails.
     */
    public static void loginWithApplication(final Context applicationContext,
                                            final ProviderMode providerMode,
                                            final String identifier,
                                            final String username,
                                            final String password,
                                            final LoginListener listener) {
        final Context thisContext = ContextUtils.toApplicationContext(applicationContext);
        AndroidPlatformToolkit toolkit = new AndroidPlatformToolkit(thisContext);

        // A new processor is made on every call, separate from any shared provider. The cast fails
        // with ClassCastException if ProviderHelper returns another processor type.
        BackendAccountsProcessor accountsProcessor = (BackendAccountsProcessor) ProviderHelper.createAccountProcessor(toolkit.getDeviceInformation(), toolkit.getAssetsLoader(), providerMode);
        accountsProcessor.loginWithApplication(identifier,
                username,
                password,
                new AccountLoginListener(){

                    @Override
                    public void failure(MposError error){
                        // The callbacks do not carry the username, so the outer parameter is
                        // passed on. A null listener only fails when a callback fires.
                        listener.onLoginFailure(username, error);
                    }

                    @Override
                    public void success(String applicationName, String token){
                        listener.onLoginSuccessful(username, applicationName, token);
                    }
                });
    }

    /**
     * Sends a password reset request for the supplied user, connected to the
     * supplied provider mode and identifier.
     * <p>
     * This is a static method that does not use a shared provider.
     * </p>
     *
     * @param applicationContext Your application's Context instance.
     * @param providerMode mode for the provider.
     * @param identifier the account {@link String} parameter.
     * @param username the user for which the password reset is requested.
     * @param listener {@link PasswordResetRequestListener} instance which is called when the
     *                 request either succeeds or fails.
     */
    public static void requestPasswordResetForApplication(final Context applicationContext,
                                                          final ProviderMode providerMode,
                                                          final String identifier,
                                                          final String username,
                                                          final PasswordResetRequestListener listener) {
        final Context thisContext = ContextUtils.toApplicationContext(applicationContext);
        AndroidPlatformToolkit toolkit = new AndroidPlatformToolkit(thisContext);

        BackendAccountsProcessor accountsProcessor = (BackendAccountsProcessor) ProviderHelper.createAccountProcessor(toolkit.getDeviceInformation(), toolkit.getAssetsLoader(), providerMode);
        accountsProcessor.resetPassword(identifier,
                username,
                new AccountOperationListener(){
                    @Override
                    public void failure(MposError error){
                        // Passes the outer username on, as the failure callback does not carry it.
                        listener.onPasswordResetRequestFailure(username, error);
                    }

                    @Override
                    public void success(){
                        listener.onPasswordResetRequestSuccessful(username);
                    }
                });
    }

    /**
     * Sets the singleton Provider instance available through {@link #getSharedProvider()}.
     *
     * @param aProvider a provider instance, used to set the reference for accessing a shared
     *                  {@link Provider} instance.
     */
    public static void setSharedProvider(Provider aProvider) {
       MposHelper.setSharedProvider(aProvider);
    }

}
