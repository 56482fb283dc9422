/*
 * Holds thirteen text fields for one operation, each starting as "". The setters with a numeric
 * suffix turn null into "" and log the stored value under LOG_TAG. setReference and setDescription
 * store their argument directly and log nothing, so only getReference and getDescription can
 * return null.
 */
package com.td.taxi;

public class PinPadData 
{
	private static final String LOG_TAG = "PinPad";

	/**
	 * Every field starts as "", so a getter returns "" until its setter runs.
	 */
	private String importe = "";
	private String moneda = "";
	private String reference = "";
	private String description = "";
	private String pedido = "";
	private String factura = "";
	private String identificadorRTS = "";
	private String marcaTarjeta = "";
	private String pedidoBase = "";
	private String fechaOperacion = "";
	private String estado = "";
	private String resultado = "";
	private String	firma = "";
	
	public String getImporte() 
	{
		return importe;
	}
	
	/**
	 * null becomes "", while any other value, including "", is kept as it is; the log line then
	 * shows the stored value, not the argument.
	 */
	public void setImporte3(String importe) 
	{
		if (importe == null)
		{
			this.importe = "";
		}
		else
		{
			this.importe = importe;
		}
		
		DebugLog.debug(LOG_TAG, "setImporte() "+this.importe);
	}
	
	public String getMoneda() 
	{
		return moneda;
	}
	
	public void setMoneda3(String moneda) 
	{
		if (moneda == null)
		{
			this.moneda = "";
		}
		else
		{
			this.moneda = moneda;
		}
	
		DebugLog.debug(LOG_TAG, "setMoneda() "+this.moneda);
	}
	
	public String getReference() 
	{
		return reference;
	}
	
	/**
	 * Unlike the suffixed setters, this stores null as given and writes no log line.
	 */
	public void setReference(String reference) 
	{
		this.reference = reference;
	}
	
	public String getDescription() 
	{
		return description;
	}
	
	/**
	 * Same as setReference: no null check and no log, so getDescription may return null.
	 */
	public void setDescription(String description) 
	{
		this.description = description;
	}
	
	public String getPedido() 
	{
		return pedido;
	}
	
	public void setPedido3(String pedido) 
	{
		if (pedido == null)
		{
			this.pedido = "";
		}
		else
		{
			this.pedido = pedido;
		}
		
		DebugLog.debug(LOG_TAG, "setPedido() "+this.pedido);
	}
	
	public String getFactura() 
	{
		return factura;
	}
	
	public void setFactura3(String factura) 
	{
		if (factura == null)
		{
			this.factura = "";
		}
		else
		{
			this.factura = factura;
		}
		
		DebugLog.debug(LOG_TAG, "setFactura() "+this.factura);
	}
	
	public String getIdentificadorRTS() 
	{
		return identificadorRTS;
	}
	
	public void setIdentificadorRTS3(String identificadorRTS) 
	{
		if (identificadorRTS == null)
		{
			this.identificadorRTS = "";
		}
		else
		{
			this.identificadorRTS = identificadorRTS;
		}
		
		DebugLog.debug(LOG_TAG, "setIdentificadorRTS() "+this.identificadorRTS);
	}

	public String getMarcaTarjeta() 
	{
		return marcaTarjeta;
	}

	public void setMarcaTarjeta3(String marcaTarjeta) 
	{
		if (marcaTarjeta == null)
		{
			this.marcaTarjeta = "";
		}
		else
		{
			this.marcaTarjeta = marcaTarjeta;
		}
	
		DebugLog.debug(LOG_TAG, "setMarcaTarjeta() "+this.marcaTarjeta);
	}	
	
	public String getPedidoBase() 
	{
		return pedidoBase;
	}	
	
	/**
	 * Same null-to-"" rule as the other suffixed setters; the log line uses the name
	 * setPedidoBase().
	 */
	public void setPedidoBase2(String pedidoBase) 
	{
		if (pedidoBase == null)
		{
			this.pedidoBase = "";
		}
		else
		{
			this.pedidoBase = pedidoBase;
		}
	
		DebugLog.debug(LOG_TAG, "setPedidoBase() "+this.pedidoBase);	
	}
	
	public String getFechaOperacion() 
	{
		return fechaOperacion;
	}
	
	public void setFechaOperacion3(String fechaOperacion) 
	{
		if (fechaOperacion == null)
		{
			this.fechaOperacion = "";
		}
		else
		{
			this.fechaOperacion = fechaOperacion;
		}
			
		DebugLog.debug(LOG_TAG, "setFechaOperacion() "+this.fechaOperacion);	
	}	
	
	public String getEstado() 
	{
		return estado;
	}
	
	public void setEstado3(String estado) 
	{
		if (estado == null)
		{
			this.estado = "";
		}
		else
		{
			this.estado = estado;
		}
			
		DebugLog.debug(LOG_TAG, "setEstado() "+this.estado);	
	}
	
	public String getResultado() 
	{
		return resultado;
	}
	
	/**
	 * null is stored as "", so getResultado never returns null once this has run.
	 */
	public void setResultado2(String resultado) 
	{
		if (resultado == null)
		{
			this.resultado = "";
		}
		else
		{
			this.resultado = resultado;
		}
			
		DebugLog.debug(LOG_TAG, "setResultado() "+this.resultado);	
	}
	
	public String getFirma()
	{
		return firma;
	}
	
	/**
	 * Follows the same rule: null becomes "", and the full stored value is then logged.
	 */
	public void setFirma2(String firma) 
	{
		if (firma == null)
		{
			this.firma = "";
		}
		else
		{
			this.firma = firma;
		}
		
		DebugLog.debug(LOG_TAG, "setFirma() "+this.firma);	
	}	
}
