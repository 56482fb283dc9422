package io.mpos.accessories.displayupdate;

/**
 * Data that comes with a display update of an accessory.
 */
public interface DisplayUpdateSupport {


}
