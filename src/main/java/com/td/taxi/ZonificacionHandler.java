package com.td.taxi;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds the static current Zonificacion. That target is shared by all handler
 * instances.
 */
public class ZonificacionHandler extends DefaultHandler {
	public static Zonificacion current = null;
	Boolean readingText = false;
	String text = null;
	boolean inStopCoords = false;
	/**
	 * @return the current
	 */
	public static Zonificacion getCurrent() {
		return current;
	}
	/**
	 * @param current the current to set
	 */
	public static void setCurrent(Zonificacion current) {
		ZonificacionHandler.current = current;
	}
	@Override
	public void characters(char[] ch, int start, int length) {
		if(readingText) {
			// All text chunks after a start tag are appended. The flag is cleared at end tags,
			// which stops whitespace between closing tags from being added.
			text = text + new String(ch, start, length);
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) {
		readingText = false;				
		// Names are compared on localName, which SAX fills only when the parser is
		// namespace-aware.
		if(localName.equals("version") || localName.equals("Version")) {
			current.setVersion(text);
		}
		else if(localName.equals("Macrozona")) {
			current.endMacrozona();
		}
		else if(localName.equals("Zona")) {
			current.endZona();
		}
		else if(localName.equals("id_Macrozona")) {
			current.setMacrozonaId(text);
		}
		else if(localName.equals("NombreMacroZona")) {
			current.setMacrozonaName(text);
		}
		else if(localName.equals("id_Zona")) {
			current.setZonaId(text);
		}
		else if(localName.equals("NombreZona")) {
			current.setZonaName(text);
		}
		else if(localName.equals("Lat")) {
			current.setLat(text);
		}
		else if(localName.equals("Lng")) {
			current.setLng(text);
		}
		else if(localName.equals("LatLong")) {
			// LatLong points go to the stop ring inside CoordParada and to the zona ring
			// otherwise.
			if(!inStopCoords) {
				current.addZonaCoord();
			}
			else {
				current.addStopCoord();
			}
		}
		else if(localName.equals("CoordZona")) {
			current.closeZonaRing();
		}
		else if(localName.equals("CoordParada")) {
			current.closeStopRing();
			inStopCoords = false;
		}
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// at the beginning of any element start reading its text.
		readingText = true;
		text = "";
		
		// element transport
		if(localName.equals("ArrayOfMacrozona")) {
			// Each root element starts a fresh Zonificacion and drops any earlier result.
			current = (new Zonificacion());
			current.setVersion("00");
		}
		else if(localName.equals("ObtieneZonificacionResult")) {
			current = (new Zonificacion());
			current.setVersion("00");
		} 
		// element zonificacion
		else if(localName.equals("Zonificacion")) {
			current = (new Zonificacion());
			current.setVersion("00");
		}
		// for elements not transport or zonificacion the current zonificacion must exist
		else if(current != null) {
			if(localName.equals("Macrozona")) {
				current.startMacrozona();
			}
			else if(localName.equals("Zona")) {
				current.startZona();
			}
			else if(localName.equals("LatLong")) {
				current.startCoord();
			}
			else if(localName.equals("CoordZona")) {
				inStopCoords = false;
			}
			else if(localName.equals("CoordParada")) {
				inStopCoords = true;
			}
		}
	}
}
