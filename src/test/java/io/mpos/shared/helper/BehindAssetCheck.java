package io.mpos.shared.helper;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Tests alone begin behind the SDK's tamper check: AssetsHandler pins the SHA-256 of a checksums.json that the tree
 * does not hold, so its constructor fails. enter() sets AssetsHandler.INSTANCE to an instance made without that
 * constructor, before a provider is created; leave() puts the check back in front.
 */
public final class BehindAssetCheck {

    private BehindAssetCheck() {
    }

    public static void enter() throws Exception {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        AssetsHandler.INSTANCE = (AssetsHandler) ((Unsafe) field.get(null)).allocateInstance(AssetsHandler.class);
    }

    public static void leave() {
        AssetsHandler.INSTANCE = null;
    }
}
