/*
 * Opens named resources from the app's assets through the AssetManager of the given Android
 * Context.
 */
package io.mpos.shared.android.impl;

import android.content.Context;
import io.mpos.platform.AssetsLoader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the resources of the SDK from the assets of the app.
 */
public class AndroidAssetsLoader implements AssetsLoader {

    private final Context mContext;

    public AndroidAssetsLoader(Context context) {
        mContext = context;
    }

    @Override
    public InputStream getResourceAsInputStream(String name) throws IOException {
        try {
            // A missing asset raises FileNotFoundException, which is caught so the method returns
            // null; other IOExceptions propagate to the caller.
            return mContext.getAssets().open(name);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
