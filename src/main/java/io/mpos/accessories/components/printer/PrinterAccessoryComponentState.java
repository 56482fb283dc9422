package io.mpos.accessories.components.printer;

/**
 * State of a printer component.
 */
public enum PrinterAccessoryComponentState {
    NORMAL
}
