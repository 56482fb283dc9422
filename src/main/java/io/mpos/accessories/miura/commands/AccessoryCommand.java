/*
 * Maps accessory command names to the integer codes sent for them; ASK_FOR_AMOUNT carries 0x2b.
 */
package io.mpos.accessories.miura.commands;

public enum AccessoryCommand {
    ASK_FOR_AMOUNT(0x2b);

    private int code;

    AccessoryCommand(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
