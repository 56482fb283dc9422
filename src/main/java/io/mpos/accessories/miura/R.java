package io.mpos.accessories.miura;

public final class R {
}
