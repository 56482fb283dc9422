/*
 * Gets the accessory whitelist for the current merchant and hands it back as a TwoValueHolder,
 * either the accessories or an MposError with the other slot null. fetchWhitelist first reads the
 * whitelist cache, keyed by merchant identifier, and converts the stored reader DTOs. If nothing
 * is stored, it sends one whitelist request and blocks the calling thread on the latch until the
 * response callback has filled the shared result field. call only delegates to fetchWhitelist, so
 * the task can be handed to an executor.
 */
package io.mpos.processing.payworks;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.backend.http.BackendRequest;
import io.mpos.backend.http.ResponseCallback;
import io.mpos.accessory.service.WhitelistedReadersService;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendLookupWhitelistedAccessoriesServiceResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhiteListReaderDTO;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class LookupWhitelistedAccessoriesTask implements Callable {

    /**
     * Created in the constructor; nothing in this class reads it.
     */
    BackendObjectMapper objectMapper;
    WhitelistCache whitelistCache;
    DeviceInformation deviceInformation;
    ProviderOptions providerOptions;

    DTOConversionHelper conversionHelper = new DTOConversionHelper();

    /**
     * Written only by the backend callbacks on a cache miss and read back once the latch opens; a
     * cache hit never touches it.
     */
    TwoValueHolder<Set<WhitelistAccessory>, MposError> result;
    /**
     * Count of one, so each request waits for a single backend answer. It is renewed on every
     * cache miss so a later request blocks again.
     */
    CountDownLatch latch = new CountDownLatch(1);

    public LookupWhitelistedAccessoriesTask(DeviceInformation deviceInformation, WhitelistCache whitelistCache, ProviderOptions providerOptions) {
        this.deviceInformation = deviceInformation;
        this.whitelistCache = whitelistCache;
        this.providerOptions = providerOptions;
        objectMapper = new BackendObjectMapper();
    }

    /**
     * On a cache hit it returns at once without any request. On a miss the thread waits for the
     * whole request round trip, and an interrupt during the wait ends it with
     * InterruptedException.
     */
    public TwoValueHolder<Set<WhitelistAccessory>, MposError> fetchWhitelist() throws InterruptedException {
        TwoValueHolder<Set<WhitelistAccessory>, MposError> result;
        List<BackendWhiteListReaderDTO> cache = whitelistCache.get(providerOptions.getMerchantIdentifier());
        Log.d("LookupWhitelistedAccTask", "cache has file="+(cache!=null));
        if(cache != null) {
            // The cache holds raw reader DTOs, so they are converted again on every hit.
            Set<WhitelistAccessory> accessories = conversionHelper.createWhiteListAcessoriesFromBackendWhitelistReadersDTO(cache);
            result = new TwoValueHolder<>(accessories, null);
        } else {
            Log.d("LookupWhitelistedAccTask", "asking the cloud.");
            // A new latch is needed because one already counted down by an earlier lookup would
            // let await return before this request has answered.
            latch = new CountDownLatch(1);
            new WhitelistedReadersService(deviceInformation,
                    new ResponseCallback<BackendLookupWhitelistedAccessoriesServiceResponseDTO>() {
                        @Override
                        public void onError(BackendRequest request, MposError error) {
                            // A failed request yields (null, error) and stores nothing in the
                            // cache, so the next call asks the backend again.
                            LookupWhitelistedAccessoriesTask.this.result = new TwoValueHolder<>(null, error);
                            latch.countDown();
                        }

                        @Override
                        public void onResponse(BackendRequest request, BackendLookupWhitelistedAccessoriesServiceResponseDTO responseDTO) {
                            // Stores the raw reader list under the merchant identifier, so the
                            // next fetchWhitelist for this merchant takes the cache path.
                            whitelistCache.put(providerOptions.getMerchantIdentifier(), responseDTO.getData());
                            Set<WhitelistAccessory> accessories = conversionHelper.createWhiteListAcessoriesFromBackendWhitelistReadersDTO(responseDTO.getData());
                            LookupWhitelistedAccessoriesTask.this.result = new TwoValueHolder<>(accessories, null);
                            // Counts down only after result is assigned. CountDownLatch makes that
                            // write visible to the thread that returns from await.
                            latch.countDown();
                        }
                    }, providerOptions.getProviderMode(), providerOptions).execute();
            // blocks until the backend request has answered
            latch.await();
            // The local result shadows the field, so the field is copied explicitly after the
            // wait.
            result = this.result;
        }
        return result;
    }

    @Override
    public Object call() throws InterruptedException {
        return fetchWhitelist();
    }
}
