/*
 * SAX handler that collects the text of a document while skipping every element named Firma (case
 * ignored) and all of its content; the parser drives the callbacks, and getText returns the
 * collected text afterwards.
 */
package es.lorlavan.paysys.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class NonFirmaTextHandler extends DefaultHandler {

	boolean insideContent;
	String text= "";
	/**
	 * Zero outside Firma; inside, it counts the open elements from Firma inward, so nested tags do
	 * not end the skip early.
	 */
	int firmaDepth;

    public NonFirmaTextHandler() {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        if(insideContent) {
            String info = new String(ch, start, length);
            text=text.concat(info);

        }
    }

    public String getText(){
    	return text;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String name) {
        if(firmaDepth > 0) firmaDepth--;

    }
    
    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#processingInstruction(java.lang.String, java.lang.String)
     */
    @Override
    public void processingInstruction(String arg0, String arg1) {
    	
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {

    	// Example: <a>x<Firma><b>y</b></Firma></a> raises the depth to 1, then to 2 at b, and back
    	// to 0; the text is x only.
    	if(firmaDepth == 0 && !name.equalsIgnoreCase("Firma")) {
            insideContent=true;
        }else{
            firmaDepth++;
            insideContent=false;
        }
    }
}
