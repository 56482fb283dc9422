/*
 * SAX handler that concatenates the text found directly inside every element whose qualified name
 * equals the given tag, ignoring case; getText returns it after the parse.
 */
package es.lorlavan.paysys.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class TagTextHandler extends DefaultHandler {

	/**
	 * Any other start tag turns this off, so text that follows a child element inside the target
	 * is not kept.
	 */
	boolean insideTarget;
	String text= "";

	/**
	 * A null tag matches nothing, because equalsIgnoreCase(null) returns false.
	 */
	String targetTag;

    public TagTextHandler(String targetTag) {
        this.targetTag=targetTag;
    }

    /* (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        if(insideTarget) {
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

    	if(name.equalsIgnoreCase(targetTag)) {
            insideTarget=false;
        }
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

    	// Example with target t: <r><t>ab</t><u>c</u><t>d</t></r> yields abd.
    	if(name.equalsIgnoreCase(targetTag)) {
            insideTarget=true;
        }else{
            insideTarget=false;
        }
    }
}
