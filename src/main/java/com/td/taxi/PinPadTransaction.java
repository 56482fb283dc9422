/*
 * Holds a record of string, int and boolean values as mutable fields read and written through
 * accessors, with no logic connecting them. Most string fields start as empty strings. Several
 * setters turn a null argument into an empty string and then write the stored value to the debug
 * log under the PinPad tag: the string setters whose names end in 2 or 3, plus setReverificacion,
 * setContadorTransacciones, setSectorTarjeta, setIdApp, setCodigoRespuestaAuto and setArc.
 * setAprobado, setReferencia, setCodigoOperacion, setNumeroTerminal, setIdentificadorOperacion and
 * setVerificado store their argument as given and do not log, so those fields can become null. No
 * call order is enforced, except that aprobado must be set to a non-null value before getAprobado
 * is called.
 */
package com.td.taxi;

public class PinPadTransaction {
    /**
     * Log tag passed to every DebugLog.debug call in this class.
     */
    private static final String TAG = "PinPad";

    /**
     * Boxed, so it starts null; getAprobado unboxes it, so it must hold a non-null value before it
     * is read.
     */
    private Boolean aprobado;
    private String tipoPago = "";
    private String importe = "";
    /**
     * Starts at 978; setMoneda2 overwrites it with any int and does no range check.
     */
    private int moneda = 978;
    private String tarjetaClienteRecibo = "";
    private String tarjetaComercioRecibo = "";
    private String titularTarjeta = "";
    private String marcaTarjeta = "";
    private String caducidad = "";
    private String pedido = "";
    private String referencia = "";
    private String identificadorRTS = "";
    private String factura = "";
    private String fechaOperacion = "";
    private String estado = "";
    private String codigoOperacion = "";
    private String numeroTerminal = "";
    /**
     * Starts false and is changed only by setOperacionEmv, which logs the new value as TRUE or
     * FALSE.
     */
    private boolean operacionEmv = false;
    private String reverificacion = "";
    private String contadorTransacciones = "";
    private String sectorTarjeta = "";
    private String idApp = "";
    private String etiquetaApp = "";

    private String identificadorOperacion = "";
    private String codigoRespuestaAuto = "";
    private String literalAutenticadoPorPIN = "";
    private String literal = "";
    private String literal2 = "";
    /**
     * Starts false and is changed only through setAutenticadoPorPIN2.
     */
    private boolean autenticadoPorPIN = false;

    /**
     * The lin* strings start empty, and every setter for them maps null to empty, so their getters
     * never return null.
     */
    private String linLitTrans = "";
    private String linLitDivisa = "";
    private String linMarca = "";
    private String linMarkUp = "";
    private String linLitComision = "";
    private String linLitEntidad = "";
    private String linCambio = "";
    private String linLitInfCambio = "";
    private String linLitInf = "";

    /**
     * Written only by setVerificado, which neither logs nor checks its argument.
     */
    private boolean verificado = false;
    private String arc = "";


    /**
     * Returns the field written by setLiteral3, not the one written by setLiteral22.
     */
    public String getLiteral() {
        return literal;
    }

    public void setLinLitTrans2(String linLitTrans) {
        // A null argument becomes an empty string, so getLinLitTrans never returns null.
        if (linLitTrans == null)      this.linLitTrans = "";
        else                          this.linLitTrans = linLitTrans;
        DebugLog.debug(TAG, "setLinLitTrans() " + this.linLitTrans);
    }


    public void setLinLitDivisa2(String linLitDivisa) {
        if (linLitDivisa == null)      this.linLitDivisa = "";
        else                           this.linLitDivisa = linLitDivisa;
        DebugLog.debug(TAG, "setLinLitDivisa() " + this.linLitDivisa);
    }


    public boolean isAutenticadoPorPIN() { return autenticadoPorPIN; }

    /**
     * Returns the field written by setLiteral22.
     */
    public String getLiteral2() { return literal2; }


    public void setLinMarca2(String linMarca) {
        if (linMarca == null)      this.linMarca = "";
        else                       this.linMarca = linMarca;
        DebugLog.debug(TAG, "setLinMarca() " + this.linMarca);
    }

    public String getLinLitTrans() {
        return linLitTrans;
    }


    public void setLinMarkUp2(String linMarkUp) {
        if (linMarkUp == null)           this.linMarkUp = "";
        else                             this.linMarkUp = linMarkUp;
        DebugLog.debug(TAG, "setLinMarkUp() " + this.linMarkUp);
    }


    public String getLinLitDivisa() {
        return linLitDivisa;
    }


    public void setLinLitComision2(String linLitComision) {
        if (linLitComision==null)       this.linLitComision = "";
        else                            this.linLitComision = linLitComision;
        DebugLog.debug(TAG, "setLinLitComision() " + this.linLitComision);
    }


    public String getLinMarca() {
        return linMarca;
    }


    public void setLinLitEntidad2(String linLitEntidad) {
        if (linLitEntidad == null)        this.linLitEntidad = "";
        else                              this.linLitEntidad = linLitEntidad;
        DebugLog.debug(TAG, "setLinLitEntidad() " + this.linLitEntidad);
    }

    public String getLinMarkUp() {
        return linMarkUp;
    }


    public void setLinCambio2(String linCambio) {
        if (linCambio == null)        this.linCambio = "";
        else                          this.linCambio = linCambio;
        DebugLog.debug(TAG, "setLinCambio() " + this.linCambio);
    }

    public String getLinLitComision() {
        return linLitComision;
    }


    public void setLinLitInfCambio2(String linLitInfCambio) {
        // Unlike the other lin* setters, a null argument is stored as empty without a log line;
        // only non-null values reach the debug log.
        if (linLitInfCambio == null)      this.linLitInfCambio = "";
        else {
            this.linLitInfCambio = linLitInfCambio;
            DebugLog.debug(TAG, "setLinLitInfCambio() " + this.linLitInfCambio);
        }
    }


    public String getLinLitEntidad() {
        return linLitEntidad;
    }

    /**
     * Same rule as setLinLitInfCambio2: null is stored as empty silently, and only non-null values
     * are logged.
     */
    public void setLinLitInf2(String linLitInf) {
        if (linLitInf == null)         this.linLitInf = "";
        else {
            this.linLitInf = linLitInf;
            DebugLog.debug(TAG, "setLinLitInf() " + this.linLitInf);
        }
    }


    public String getLinCambio() {
        return linCambio;
    }

    public String getLinLitInfCambio() {
        return linLitInfCambio;
    }

    public String getLinLitInf() {
        return linLitInf;
    }

    public boolean isVerificado() {
        return verificado;
    }

    /**
     * Unboxes aprobado and throws NullPointerException if setAprobado has not run yet or was given
     * null.
     */
    public boolean getAprobado() {
        return aprobado;
    }

    public String getReferencia() {
        return referencia;
    }

    /**
     * Stores the argument as given, null included, and writes no log line.
     */
    public void setAprobado(Boolean aprobado) {
        this.aprobado = aprobado;
    }

    /**
     * There is no null mapping here, so getReferencia returns null after setReferencia(null).
     */
    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    /**
     * Logs before assigning, whereas the string setters log after storing.
     */
    public void setOperacionEmv(boolean operacionEmv) {
        DebugLog.debug(TAG, "setOperacionemv() " + (operacionEmv ? "TRUE" : "FALSE"));
        this.operacionEmv = operacionEmv;
    }

    public void setMoneda2(int v) {
        this.moneda = v;
        DebugLog.debug(TAG, "setMoneda() " + this.moneda);
    }

    public String getCodigoOperacion() {
        return codigoOperacion;
    }

    /**
     * Stored as given, so a null argument makes getCodigoOperacion return null.
     */
    public void setCodigoOperacion(String codigoOperacion) {
        this.codigoOperacion = codigoOperacion;
    }

    /**
     * Logs TRUE or FALSE, then assigns autenticadoPorPIN.
     */
    public void setAutenticadoPorPIN2(boolean value) {
        DebugLog.debug(TAG, "setAutenticadoPorPIN() " + (value ? "TRUE":"FALSE"));
        this.autenticadoPorPIN = value;
    }

    public String getNumeroTerminal() {
        return numeroTerminal;
    }

    /**
     * Stored as given, with no null mapping and no logging.
     */
    public void setNumeroTerminal(String numeroTerminal) {
        this.numeroTerminal = numeroTerminal;
    }


    public void setVerificado(boolean verificado) {
        this.verificado = verificado;
    }

    public String getIdentificadorOperacion() {
        return identificadorOperacion;
    }

    /**
     * Stored as given, so a null argument is returned unchanged by getIdentificadorOperacion.
     */
    public void setIdentificadorOperacion(String identificadorOperacion) {
        this.identificadorOperacion = identificadorOperacion;
    }

    public String getTipoPago() {
        return tipoPago;
    }

    /**
     * Null becomes empty, so the log line shows the stored value rather than the raw argument.
     */
    public void setTipoPago2(String tipoPago2) {
        if (tipoPago2 == null)      this.tipoPago = "";
        else                        this.tipoPago = tipoPago2;
        DebugLog.debug(TAG, "setTipoPago() " + this.tipoPago);
    }

    public String getImporte() {
        return importe;
    }

    /**
     * importe is kept as text exactly as passed; nothing here parses or formats it as a number.
     */
    public void setImporte2(String value2) {
        if (value2 == null)          this.importe = "";
        else                         this.importe = value2;
        DebugLog.debug(TAG, "setImporte() " + this.importe);
    }

    public int getMoneda() {
        return moneda;
    }

    /**
     * Null is mapped to empty, and then the full stored value is written to the debug log.
     */
    public void setTarjetaClienteRecibo2(String tarjetaClienteRecibo2) {
        if (tarjetaClienteRecibo2 == null)      this.tarjetaClienteRecibo = "";
        else									this.tarjetaClienteRecibo = tarjetaClienteRecibo2;
        DebugLog.debug(TAG, "setTarjetaClienteRecibo() " + this.tarjetaClienteRecibo);
    }

    public String getTarjetaClienteRecibo() {
        return tarjetaClienteRecibo;
    }

    /**
     * Same null-to-empty mapping as the other setters, followed by a log of the full stored value.
     */
    public void setTarjetaComercioRecibo2(String tarjetaComercioRecibo2) {
        if (tarjetaComercioRecibo2 == null)      this.tarjetaComercioRecibo = "";
        else									 this.tarjetaComercioRecibo = tarjetaComercioRecibo2;
        DebugLog.debug(TAG, "setTarjetaComercioRecibo() " + this.tarjetaComercioRecibo);
    }

    public String getTarjetaComercioRecibo() {
        return tarjetaComercioRecibo;
    }

    public void setMarcaTarjeta2(String marcaTarjeta2) {
        if (marcaTarjeta2 == null)      this.marcaTarjeta = "";
        else									this.marcaTarjeta = marcaTarjeta2;
        DebugLog.debug(TAG, "setMarcaTarjeta() " + this.marcaTarjeta);
    }

    public String getMarcaTarjeta() {
        return marcaTarjeta;
    }

    public void setCaducidad2(String caducidad2) {
        if (caducidad2 == null)      this.caducidad = "";
        else								 this.caducidad = caducidad2;
        DebugLog.debug(TAG, "setCaducidad() " + this.caducidad);
    }

    public String getCaducidad() {
        return caducidad;
    }

    public void setPedido2(String pedido2) {
        if (pedido2 == null)      this.pedido = "";
        else						    this.pedido = pedido2;
        DebugLog.debug(TAG, "setPedido() " + this.pedido);
    }

    public String getPedido() {
        return pedido;
    }

    public void setIdentificadorRTS2(String identificadorRTS2) {
        if (identificadorRTS2 == null)      this.identificadorRTS = "";
        else								this.identificadorRTS = identificadorRTS2;
        DebugLog.debug(TAG, "setIdentificadorRTS() " + this.identificadorRTS);
    }

    public String getIdentificadorRTS() {
        return identificadorRTS;
    }

    public void setFactura2(String factura2) {
        if (factura2 == null)           this.factura = "";
        else                            this.factura = factura2;
        DebugLog.debug(TAG, "setFactura() " + this.factura);
    }

    public String getFactura() {
        return factura;
    }

    /**
     * fechaOperacion is stored in whatever text form the caller supplies; nothing here parses or
     * validates it.
     */
    public void setFechaOperacion2(String fechaOperacion2) {
        if (fechaOperacion2 == null)          this.fechaOperacion = "";
        else                                  this.fechaOperacion = fechaOperacion2;
        DebugLog.debug(TAG, "setFechaOperacion() " + this.fechaOperacion);
    }

    public String getFechaOperacion() {
        return fechaOperacion;
    }

    public void setEstado2(String estado2) {
        if (estado2 == null)          this.estado = "";
        else                          this.estado = estado2;
        DebugLog.debug(TAG, "setEstado() " + this.estado);
    }

    public String getEstado() {
        return estado;
    }

    /**
     * Although its name lacks the 2 suffix, it maps null to empty and logs the stored value like
     * the suffixed setters.
     */
    public void setReverificacion(String reverificacion2) {
        if (reverificacion2 == null)          this.reverificacion = "";
        else                                  this.reverificacion = reverificacion2;
        DebugLog.debug(TAG, "setResverificacion() " + this.reverificacion);
    }

    /**
     * Same null-to-empty rule; its log label is setConttrans.
     */
    public void setContadorTransacciones(String contadorTransacciones2) {
        if (contadorTransacciones2 == null)          this.contadorTransacciones = "";
        else                                  this.contadorTransacciones = contadorTransacciones2;
        DebugLog.debug(TAG, "setConttrans() " + this.contadorTransacciones);
    }

    public boolean isOperacionEmv() {
        return operacionEmv;
    }

    public String getReverificacion() {
        return reverificacion;
    }

    public void setSectorTarjeta(String sectorTarjeta2) {
        if (sectorTarjeta2 == null)          this.sectorTarjeta = "";
        else                                  this.sectorTarjeta = sectorTarjeta2;
        DebugLog.debug(TAG, "setSectarjeta() " + this.sectorTarjeta);
    }

    public String getContadorTransacciones() {
        return contadorTransacciones;
    }

    public void setIdApp(String idApp2) {
        if (idApp2 == null)          this.idApp = "";
        else                                  this.idApp = idApp2;
        DebugLog.debug(TAG, "setIdapp() " + this.idApp);
    }

    public String getSectorTarjeta() {
        return sectorTarjeta;
    }

    public void setEtiquetaApp2(String etiquetaApp2) {
        if (etiquetaApp2 == null)          this.etiquetaApp = "";
        else                                  this.etiquetaApp = etiquetaApp2;
        DebugLog.debug(TAG, "setEtiquetaApp() " + this.etiquetaApp);
    }

    public String getIdApp() {
        return idApp;
    }

    /**
     * Null becomes empty, so getCodigoRespuestaAuto never returns null.
     */
    public void setCodigoRespuestaAuto(String codigoRespuestaAuto2) {
        if (codigoRespuestaAuto2 == null)          this.codigoRespuestaAuto = "";
        else                                  this.codigoRespuestaAuto = codigoRespuestaAuto2;
        DebugLog.debug(TAG, "setCodrespauto() " + this.codigoRespuestaAuto);
    }

    public String getEtiquetaApp() {
        return etiquetaApp;
    }

    /**
     * Assigns the field without this., because no parameter shadows it; null becomes empty.
     */
    public void setArc(String arc2) {
        if (arc2 == null)          arc = "";
        else                                  arc = arc2;
        DebugLog.debug(TAG, "setARC() " + arc);
    }

    public String getCodigoRespuestaAuto() {
        return codigoRespuestaAuto;
    }

    public void setTitularTarjeta2(String titularTarjeta2) {
        if (titularTarjeta2 == null)          this.titularTarjeta = "";
        else                                  this.titularTarjeta = titularTarjeta2;
        DebugLog.debug(TAG, "setTitularTarjeta() " + this.titularTarjeta);
    }

    public String getArc() { return arc; }

    /**
     * Independent of autenticadoPorPIN: setting this text does not change the boolean, and
     * setAutenticadoPorPIN2 does not change the text.
     */
    public void setLiteralAutenticadoPorPIN2(String literalAutenticadoPorPIN2) {
        if (literalAutenticadoPorPIN2 == null)          this.literalAutenticadoPorPIN = "";
        else                                            this.literalAutenticadoPorPIN = literalAutenticadoPorPIN2;
        DebugLog.debug(TAG, "setLiteralAutenticadoPorPIN() " + this.literalAutenticadoPorPIN);
    }

    public String getTitularTarjeta() {
        return titularTarjeta;
    }

    /**
     * Writes the literal field, not literal2, despite the parameter's name; null becomes empty.
     */
    public void setLiteral3(String literal2) {
        if (literal2 == null)      literal = "";
        else                       literal = literal2;
        DebugLog.debug(TAG, "setLiteral() " + literal);
    }

    public String getLiteralAutenticadoPorPIN() {
        return literalAutenticadoPorPIN;
    }

    /**
     * Here the parameter shadows the field, so this.literal2 is required to write the field rather
     * than the parameter.
     */
    public void setLiteral22(String literal2) {
        if (literal2 == null)          this.literal2 = "";
        else                           this.literal2 = literal2;
        DebugLog.debug(TAG, "setLiteral2() " + this.literal2);
    }
}
