/*
 * Holds a SAP return message for ksoap2: each field has a fixed index from 0 to 13, and
 * getProperty, getPropertyInfo and setProperty switch over those same indices to read, describe
 * and write it. There are getters but no setters, so values arrive only through setProperty.
 */
package dorlaria;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * SAP return message (BAPIRET2). Index order: Type, Id, Number, Message, LogNo, LogMsgNo,
 * MessageV1 to MessageV4, Parameter, Row, Field, System.
 */
public class __lmob__bapiret2 implements KvmSerializable {
	/**
	 * Field order matches the index order used by every switch below; a new field needs a case in
	 * each and a higher count.
	 */
	private String type;
	private String id;
	private String number;
	private String message;
	private String logNo;
	private String logMsgNo;
	private String messageV1;
	private String messageV2;
	private String messageV3;
	private String messageV4;
	private String parameter;
	/**
	 * The only non-String field, so index 11 is typed and cast as Integer.
	 */
	private Integer row;
	private String field;
	private String system;

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getMessage() {
		return message;
	}

	public String getLogNo() {
		return logNo;
	}

	public String getLogMsgNo() {
		return logMsgNo;
	}

	public String getMessageV1() {
		return messageV1;
	}

	public String getMessageV2() {
		return messageV2;
	}

	public String getMessageV3() {
		return messageV3;
	}

	public String getMessageV4() {
		return messageV4;
	}

	public String getParameter() {
		return parameter;
	}

	public Integer getRow() {
		return row;
	}

	public String getField() {
		return field;
	}

	public String getSystem() {
		return system;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return type;
		case 1:
			return id;
		case 2:
			return number;
		case 3:
			return message;
		case 4:
			return logNo;
		case 5:
			return logMsgNo;
		case 6:
			return messageV1;
		case 7:
			return messageV2;
		case 8:
			return messageV3;
		case 9:
			return messageV4;
		case 10:
			return parameter;
		case 11:
			return row;
		case 12:
			return field;
		case 13:
			return system;
		}
		// Any index outside 0 to 13 returns null, the same as an unset field.
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of indices the switches handle; with 14, valid indices run from 0
		// to 13.
		return 14;
	}

	/**
	 * Writes the SOAP element name and type for the index into info; the properties table is not
	 * read.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Type";
			// The flag is 1 while the field is null and 0 once it is set, so it follows the value
			// at the moment of the call.
			info.flags = type != null ? 0 : 1;
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Id";
			info.flags = id != null ? 0 : 1;
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Number";
			info.flags = number != null ? 0 : 1;
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Message";
			info.flags = message != null ? 0 : 1;
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "LogNo";
			info.flags = logNo != null ? 0 : 1;
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "LogMsgNo";
			info.flags = logMsgNo != null ? 0 : 1;
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MessageV1";
			info.flags = messageV1 != null ? 0 : 1;
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MessageV2";
			info.flags = messageV2 != null ? 0 : 1;
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MessageV3";
			info.flags = messageV3 != null ? 0 : 1;
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MessageV4";
			info.flags = messageV4 != null ? 0 : 1;
			break;
		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Parameter";
			info.flags = parameter != null ? 0 : 1;
			break;
		case 11:
			// Row is described as an Integer, matching its field type.
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Row";
			info.flags = row != null ? 0 : 1;
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Field";
			info.flags = field != null ? 0 : 1;
			break;
		case 13:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "System";
			info.flags = system != null ? 0 : 1;
			break;
		// An unknown index leaves info as the caller passed it.
		default:
			break;
		}
	}

	/**
	 * A null value clears the field; a value of the wrong type throws ClassCastException from the
	 * cast.
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			type = (String) value;
			break;
		case 1:
			id = (String) value;
			break;
		case 2:
			number = (String) value;
			break;
		case 3:
			message = (String) value;
			break;
		case 4:
			logNo = (String) value;
			break;
		case 5:
			logMsgNo = (String) value;
			break;
		case 6:
			messageV1 = (String) value;
			break;
		case 7:
			messageV2 = (String) value;
			break;
		case 8:
			messageV3 = (String) value;
			break;
		case 9:
			messageV4 = (String) value;
			break;
		case 10:
			parameter = (String) value;
			break;
		case 11:
			// Only an Integer or null is accepted here, unlike the String fields.
			row = (Integer) value;
			break;
		case 12:
			field = (String) value;
			break;
		case 13:
			system = (String) value;
			break;
		// Unknown indices are ignored without error.
		default:
			break;
		}
	}
}
