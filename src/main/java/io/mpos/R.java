package io.mpos;

public final class R {
}
