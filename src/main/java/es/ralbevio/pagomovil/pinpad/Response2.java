/*
 * Splits a reply string on '!' and reads fields by position: type, a numeric code, text, a second
 * number and three fixed slices of the fifth field. Missing or unparsable fields give "" or 0
 * instead of throwing.
 */
package es.ralbevio.pagomovil.pinpad;

public class Response2 {
    private String[] fields;

    private Response2(String response)
    {
        // split drops trailing empty strings, so "A!5!!" gives two fields and getText returns "".
        fields = response.split("!");
    }

    public static Response2 parse(String response)
    {
            return new Response2(response);
    }

    public String getType()
    {
        return (fields.length>0)?fields[0]:"";
    }

    public int getCode()
    {
        int code=0;

        String codeStr = (fields.length>1)?fields[1]:"";

        try
        {
            code = Integer.parseInt(codeStr);
        } catch (NumberFormatException e) { }

        return  code;
    }

    public String getText()
    {
        return (fields.length>2)?fields[2]:"";
    }

    public int getNumber()
    {
        int lote=0;

        String loteStr = (fields.length>3)?fields[3]:"";

        try
        {
            lote = Integer.parseInt(loteStr);
        } catch (NumberFormatException e) { }

        return  lote;
    }

    public String getFirstField()
    {
        String res="";

        try {
            // Takes characters 0-10; the next two getters take 11-15 and 16-27, and any slice past
            // the field's end gives "".
            res = fields[4].substring(0, 11);
        } catch(Exception e) {}

        return res;
    }

    public String getSecondField()
    {
        String res="";

        try {
            res = fields[4].substring(11, 16);
        } catch(Exception e) {}

        return res;
    }

    public String getThirdField()
    {
        String res="";

        try {
            res = fields[4].substring(16, 28);
        } catch(Exception e) {}

        return res;
    }
}
