package es.lorlavan.movilidad.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class TLV {

	//Valores de Tag,Length,Value
	private Tag tag;
	private TlvPosition value;
	private byte[] buffer;
	//Valores si viene encapsulado
	private LinkedHashMap<Tag, ArrayList<TLV>> subTlvs;

	/// <summary>
	/// Default constructor
	/// </summary>
	public TLV() {
		this.subTlvs = new LinkedHashMap<Tag, ArrayList<TLV>>(0);
		this.buffer = null;
		this.tag = new Tag(0);
		this.value = new TlvPosition();
	}
	
	/// <summary>
	/// Constructor
	/// </summary>
	///<param name="tag">Tag number</param>
	public TLV(int tag) {
		this();
		this.tag = new Tag(tag);
	}

	/// <summary>
	/// Constructor
	/// </summary>
	///<param name="tag">Tag number</param>
	///<param name="data">TLV value</param>
	public TLV(int tag, byte[] data) {
		this();
		this.tag = new Tag(tag);
		byte[] t = this.tag.getBuffer();
		byte[] l = TlvPosition.getBufferLen(data.length);
		this.buffer = Formatter.concat(this.buffer, t);
		this.buffer = Formatter.concat(this.buffer, l);
		this.buffer = Formatter.concat(this.buffer, data);
		TlvPosition pos = new TlvPosition();
		pos.offset = t.length + l.length;
		pos.length = data.length;
		this.value = pos;
	}
	
	/// <summary>
	/// Add Tlv
	/// </summary>
	///<param name="value">inner TLV object to add</param>
	public void addTlv(TLV value) {
		TlvPosition pos = new TlvPosition();
		if (this.buffer == null){
			pos.offset = value.value.offset;
		} else {
			pos.offset = this.buffer.length + value.value.offset;
		}
		this.buffer = Formatter.concat(this.buffer, value.buffer);
		pos.length = value.value.length;
		
		ArrayList<TLV> arr = this.subTlvs.get(value.tag);
		if (arr == null) {
			arr = new ArrayList<TLV>();
		}
		arr.add(value);

		this.subTlvs.put(value.tag, arr);
		pos.offset = 0;
		pos.length = this.buffer.length;
		this.value = pos;
	}

	/// <summary>
	/// Get the data buffer
	/// </summary>
	///<returns>byte[] that contains data buffer</returns>
	public byte[] getBuffer() {
		return this.buffer;
	}

	/// <summary>
	/// Get the content length
	/// </summary>
	///<returns>Integer that contains the TLV value length</returns>
	public int getLength() {
		return this.value.length;
	}

	/// <summary>
	/// Get the tag value
	/// </summary>
	///<returns>Return tag value</returns>
	public int getTagValue() {
		return this.tag.getTagNumber();
	}

	/// <summary>
	/// Get the content
	/// </summary>
	///<returns>byte[] that contains the value TLV content</returns>
	public byte[] getValue() {
		byte[] value = new byte[this.value.length];
		System.arraycopy(this.buffer, this.value.offset, value, 0, this.value.length);
		return value;
	}
	
	/// <summary>
	/// Return if tag is constructed
	/// </summary>
	///<returns>True if the constructed bit of the tag is set</returns>
	public boolean isConstructed() {
		return this.tag.isConstructed();
	}

	/// <summary>
	/// Returns buffer array with TLV set
	/// </summary>
	///<returns>byte[] that contains primitive/constructed TLV array data</returns>
	public byte[] pack() {
		byte[] ret = null;
		byte[] t = this.tag.getBuffer();
		byte[] l = null;
		byte[] v = null;

		if (this.subTlvs != null && this.subTlvs.size() > 0) {
			for(Tag key: this.subTlvs.keySet()) {
				ArrayList<TLV> array = this.subTlvs.get(key);
				for (TLV current: array) {
					byte[] pack = current.pack();
					v = Formatter.concat(v, pack);
				}
			}
		} else {
			v = (this.value.length > 0) ? Formatter.concat(v, this.getValue ()) : new byte[0];
		}
		l = TlvPosition.getBufferLen(v.length);

		ret = Formatter.concat(Formatter.concat(t, l), v);

		return ret;
	}

	/// <summary>
	/// Calculates the TLV value parsing the data array from its beginning
	/// </summary>
	/// <param name="data">Byte array that contains data information to parse (including tag and length)</param>
	public void parse(byte[] data) {
		parse(data, new TlvPosition());
	}

	/// <summary>
	/// Calculates the TLV value parsing the data array that starts in the given position
	/// </summary>
	/// <param name="data">Byte array that contains data information to parse (including tag and length)</param>
	/// <param name="t">Initial position to start parsing; updated with the value offset and length</param>
	public void parse(byte[] data, TlvPosition t) {
		this.buffer = data;
		int tag = Formatter.byte2int(this.buffer[t.offset++]);
		int length;
		//Tag
		if ((tag & 0x1F) == 0x1F) {
			int b = this.buffer[t.offset++]; 
			tag = ( tag << 8 ) + Formatter.byte2int((byte)b); 
			while ((b & 0x80) != 0) {
				b = this.buffer[t.offset++];
				tag = ( tag << 8 ) + Formatter.byte2int((byte)b); 
			}        
		}

		//Length
		if ((this.buffer[t.offset] & 0x80) != 0) {
			int len = Formatter.byte2int(this.buffer[t.offset++]) & 0x7F;
			length = 0;
			if (len == 0) {//  if 0x80 is long form undefined length
				length = this.buffer.length - 1 - t.offset;
			}else { // 1 or more
				for (int i = 0; i < len; i++) {
					int a = Formatter.byte2int(this.buffer[t.offset++]);
					length = ( length << 8 ) + a;
				} 
			}
		} else {
			length = Formatter.byte2int(this.buffer[t.offset++]);
		}
		t.length = length;
		this.tag = new Tag(tag);
		this.value = new TlvPosition(t);

		if ((this.tag.getBuffer()[0] & 0x20) == 0x20) {
			//Construido
			TlvPosition sub = new TlvPosition(t);
			while (sub.offset < t.offset + t.length) {
				TLV tlv = new TLV();
				tlv.parse(this.buffer, sub);
								
				ArrayList<TLV> arr = this.subTlvs.get(tlv.tag);
				if (arr == null) {
					arr = new ArrayList<TLV>();
				}
				arr.add(tlv);

				this.subTlvs.put(tlv.tag, arr);
				sub.offset += sub.length;
			}
		}
	}

	/// <summary>
	/// Delete tag information that matches tagNumber value
	/// </summary>
	/// <param name="tagNumber">Integer that containts de tag to delete</param>
	public void removeTag(int tagNumber) {
		if (this.subTlvs != null && this.subTlvs.get(new Tag(tagNumber)) != null) {
			this.subTlvs.remove(new Tag(tagNumber));
		}
	}

	/// <summary>
	/// Get string that contains the object information
	/// </summary>
	@Override
	public String toString() {
		return toString(0);
	}

	/// <summary>
	/// Get string that contains the object information
	/// </summary>
	/// <param name="intend">Indentation level</param>
	public String toString(int intend) {
		StringBuilder ret = new StringBuilder("");
		for (int i = 0; i < intend; i++) {
			ret.append("    ");
		}
		if (this.tag.getTagNumber() != 0) {
			ret.append(String.format("[%02X] ", this.tag.getTagNumber()));
		}
		if (this.subTlvs != null && this.subTlvs.size() > 0) {
			ret.append("\n");

			for(Tag key: this.subTlvs.keySet()) {
				ArrayList<TLV> array = this.subTlvs.get(key);
				for (TLV current: array) {
					ret.append(current.toString(intend + 1) );
				}
			}
		} else {
			if (this.value.length > 0) {
				ret.append(Formatter.byteArray2Hex(this.getValue()) + "\n" );
			} else {
				ret.append("\n" );
			}
		}
		return ret.toString();
	}

	/// <summary>
	/// Get the TLV list had a tag that matches to tagNumber
	/// </summary>
	/// <param name="tagNumber">tag to search and obtain</param>
	/// <returns>List containing TLV that matches tagNumber</returns>
	public ArrayList<TLV> getSubTLV(int tagNumber) {
		return this.getSubTLV(new Tag(tagNumber));
	}

	/// <summary>
	/// Get the TLV list had a tag that matches to t
	/// </summary>
	/// <param name="t">tag to search and obtain</param>
	/// <returns>List containing TLV that matches t</returns>
	public ArrayList<TLV> getSubTLV(Tag t) {
		return this.subTlvs!=null ? this.subTlvs.get(t) : null;
	}

	/// <summary>
	/// Get the tags of the inner TLVs
	/// </summary>
	/// <returns>Iterator over the inner tags</returns>
	public Iterator<Tag> getTags() {
		return this.subTlvs.keySet().iterator();
	}

}
