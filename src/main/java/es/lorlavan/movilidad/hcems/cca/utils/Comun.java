package es.lorlavan.movilidad.hcems.cca.utils;

/** Constants shared by the hex helpers. */
public class Comun {

    /** Hex characters that write one byte. */
    public static final int CHARACTERS_FOR_BYTE = 2;
}
