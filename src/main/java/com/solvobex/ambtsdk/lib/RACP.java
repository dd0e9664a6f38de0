package com.solvobex.ambtsdk.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Class to represent the Record Access Control Point characteristic
 * of the Register Monitor Device service
 * Only used internally in the library
 */
class RACP
{
	// Operations Codes
	/**
	 * Operation code for the RACP characteristic is undefined
	 */
	static final byte OP_CODE_RESERVED = 0x00;
	
	/**
	 * Operation code for the RACP characteristic requests the Register Monitor Device
	 * to send its stored measurements
	 */
	static final byte OP_CODE_REPORT_STORED_RECORDS = 0x01;
	
	/**
	 * Operation code for the RACP characteristic requests the Register Monitor Device
	 * to delete some or all of its stored glucose measurements
	 */
	static final byte OP_CODE_DELETE_STORED_RECORDS = 0x02;
	
	/**
	 * Operation code for the RACP characteristic requests the Register Monitor Device
	 * to abort any current Report or Delete operation
	 */
	static final byte OP_CODE_ABORT_OPERATION = 0x03;
	
	/**
	 * Operation code for the RACP characteristic requests the Register Monitor Device
	 * to send only the number of glucose measurements it has stored
	 */
	static final byte OP_CODE_REPORT_NUMBER_STORED_RECORDS = 0x04;
	
	/**
	 * Operation code for the RACP characteristic tells the Mobile Device the number
	 * of glucose measurements stored by the Register Monitor Device in response to
	 * a Report or Number of Stored Records request
	 */
	static final byte OP_CODE_NUMBER_STORED_RECORDS_RESPONSE = 0x05;
	
	/**
	 * Operation code for the RACP characteristic indicates the response from the
	 * Register Monitor Device to an OP Code procedure request
	 */
	static final byte OP_CODE_RESPONSE_CODE = 0x06;
	
	/**
	 * Mask to verify OP Code is supported
	 */
	static final byte OP_CODE_LAST_VALUE = OP_CODE_RESPONSE_CODE;
	
	// Operators
	/**
	 * Operator for RACP doesn't apply
	 */
	static final byte OPERATOR_NULL = 0x00;
	
	/**
	 * Operator for RACP: "All Glucose Measurements Records"
	 */
	static final byte OPERATOR_ALL = 0x01;
	
	/**
	 * Operator for RACP: "Less Than or Equal to" Operand
	 */
	static final byte OPERATOR_LESS_THAN = 0x02;
	
	/**
	 * Operator for RACP: "Greater Than or Equal to" Operand
	 */
	static final byte OPERATOR_GREATER_THAN = 0x03;
	
	/**
	 * Operator for RACP: "Within Range of (inclusive)" Operands
	 */
	static final byte OPERATOR_BETWEEN = 0x04;
	
	/**
	 * Operator for RACP: "First Record (i.e. Oldest Record)" Operand
	 */
	static final byte OPERATOR_FIRST = 0x05;
	
	/**
	 * Operator for RACP: "Last Record (i.e. Most Recent Record)" Operand
	 */
	static final byte OPERATOR_LAST = 0x06;
	
	/**
	 * Mask to verify Operator is supported
	 */
	static final byte OPERATOR_LAST_VALUE = OPERATOR_LAST;
	
	/**
	 * Operator for RACP is reserved for future use
	 */
	static final byte OPERATOR_RESERVED = 0x07;
	
	// Operand Types
	/**
	 * Operand type for RACP is reserved for future use
	 */
	static final byte OPERAND_TYPE_RESERVED = 0x00;

	/**
	 * Operand type for RACP represents the Sequence Number
	 */
	static final byte OPERAND_TYPE_SEQUENCE_NUMBER = 0x01;
	
	/**
	 * Operand type for RACP represents the User-Facing Time
	 */
	static final byte OPERAND_TYPE_USER_FACING_TIME = 0x02;
	
	/**
	 * Operand type for RACP represents the last supported value
	 */
	static final byte OPERAND_TYPE_LAST_VALUE = OPERAND_TYPE_USER_FACING_TIME;
	
	// Response Codes
	/**
	 * Response Code for RACP: defined by the reserved for future use field
	 */
	static final byte RESPONSE_CODE_RESERVED = 0x00;
	
	/**
	 * Response Code for RACP: Success
	 */
	static final byte RESPONSE_CODE_SUCCESS = 0x01;
	
	/**
	 * Response Code for RACP: OP Code Not Supported
	 */
	static final byte RESPONSE_CODE_OP_CODE_NOT_SUPPORTED = 0x02;
	
	/**
	 * Response Code for RACP: Invalid Operator
	 */
	static final byte RESPONSE_CODE_ILLEGAL_OPERATOR = 0x03;
	
	/**
	 * Response Code for RACP: Operator Not Supported
	 */
	static final byte RESPONSE_CODE_OPERATOR_NOT_SUPPORTED = 0x04;
	
	/**
	 * Response Code for RACP: Invalid Operand
	 */
	static final byte RESPONSE_CODE_ILLEGAL_OPERAND = 0x05;
	
	/**
	 * Response Code for RACP: No Records Found
	 */
	static final byte RESPONSE_CODE_NO_RECORDS_FOUND = 0x06;
	
	/**
	 * Response Code for RACP: Abort Unsuccessful
	 */
	static final byte RESPONSE_CODE_ABORT_UNSUCESSFUL = 0x07;
	
	/**
	 * Response Code for RACP: Procedure Not Completed
	 */
	static final byte RESPONSE_CODE_PROCEDURE_NOT_COMPLETED = 0x08;
	
	/**
	 * Response Code for RACP: Operand Not Supported
	 */
	static final byte RESPONSE_CODE_OPERAND_NOT_SUPPORTED = 0x09;
	
	/**
	 * Response Code for RACP: Last value for a supported response code
	 */
	static final byte RESPONSE_CODE_LAST_VALUE = RESPONSE_CODE_OPERAND_NOT_SUPPORTED;
	
	// Members for the RACP request class
	private byte mOpCode = OP_CODE_RESERVED;
	/**
	 * Defaults to the reserved operator, so a report or delete request with only setOpCode called
	 * serializes to null in toBytes until an operator is set.
	 */
	private byte mOperator = OPERATOR_RESERVED;
	private byte mOperandType = OPERAND_TYPE_RESERVED;
	/**
	 * Operands hold an Integer for sequence numbers, record counts and response fields, or a Date
	 * for user-facing times. Where toBytes writes them it casts to Integer, so a null or a Date
	 * there throws.
	 */
	private Object mValue1;
	private Object mValue2;
	
	/**
	 * Default constructor for the RACP class
	 */
	RACP() {}
	
	/**
	 * Initializer for the private members from a byte array
	 * @param response byte array representation of the characteristic data
	 * @throws IllegalArgumentException if the parameter is null or contains
	 * too few bytes to represent the Record Access Control Point characteristic
	 */
	RACP(byte[] response) {
		this.fromBytes(response);
	}
	
	/**
	 * Initialize the members from a byte array
	 * @param response a byte array representation of the characteristic data
	 * @throws IllegalArgumentException if the parameter is null or contains
	 * too few bytes to represent the Record Access Control Point characteristic
	 */
	void fromBytes(byte[] response) {
		// Verify the array of bytes is valid
		if (response == null || response.length < 2) {
			// Two bytes, op code and operator, is the shortest message accepted.
			throw new IllegalArgumentException(response == null
					? "Null input" : "Too few bytes");
		}
		
		// Fields are overwritten as they are read, so a reused instance keeps a partly updated
		// state when a later check throws. Multi-byte operands are little-endian.
		ByteBuffer buffer = ByteBuffer.wrap(response);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		// First byte in the array is the op code
		mOpCode = buffer.get();
		
		// Second byte in the array is the operator
		mOperator = buffer.get();
		
		// The format of the rest of the bytes depends on the op-code and operator
		switch (mOpCode) {
		case OP_CODE_REPORT_STORED_RECORDS:
		case OP_CODE_DELETE_STORED_RECORDS:
		case OP_CODE_REPORT_NUMBER_STORED_RECORDS:
			// Format for these opcodes looks like:
			// 1 byte Op-Code
			// 1 byte Operator
			// If operator is 1, 5, or 6, no further data follows
			// Otherwise:
			// 1 byte Operand type
			// If operand type is 1:
			// 2 bytes is an unsigned 16-bit value (Sequence number)
			// 2 more bytes is another unsigned 16-bit value
			// If operand type is 2:
			// 7 bytes represent a BT-Date
			// 7 more bytes represent another BT-Date
			
			// Verify the operator is in range
			if (mOperator == OPERATOR_NULL || mOperator > OPERATOR_LAST_VALUE) {
				// Operator 0 belongs only to abort and the responses, and values above 6 are
				// undefined.
				throw new IllegalArgumentException("Bad operator for op-code");
			}
			// Five bytes is the shortest between operand: the type byte plus two 16-bit sequence
			// numbers. The time form needs more and is checked exactly below.
			if (mOperator == OPERATOR_BETWEEN) {
				// There should be at least 5 more bytes left in the array
				if (buffer.remaining() < 5) {
					throw new IllegalArgumentException("Wrong operands for operator");
				}
				mOperandType = buffer.get();
				
				// Verify we have a valid operand
				if (mOperandType == OPERAND_TYPE_RESERVED || mOperandType > OPERAND_TYPE_LAST_VALUE) {
					throw new IllegalArgumentException("Bad operand type");
				}
				// Operand types can be Sequence Number or User Facing Time
				if (mOperandType == OPERAND_TYPE_SEQUENCE_NUMBER) {
					int value = buffer.getShort();
					// Fix the value if its interpreted signed with the
					// MSBit being set, add 0x10000. (e.g. if we read in
					// 0xFFFE it should be 65,534)
					if (value < 0) value += 65536;
					// Stored as an Integer in 0..65535, and toBytes unboxes it with an Integer
					// cast.
					mValue1 = value;
					value = buffer.getShort();
					if (value < 0) value += 65536;
					mValue2 = value;
				} else if (mOperandType == OPERAND_TYPE_USER_FACING_TIME) {
					// Two 7-byte BT-Dates must follow
					if (buffer.remaining() != 14) {
						// Only exactly 14 bytes after the type byte pass, so a 17-byte message is
						// the one accepted time form for between.
						throw new IllegalArgumentException("Bad operand");
					}
					// Read first BT-Date operand
					mValue1 = Util.readBTDateFromBuffer(buffer, false);
					// Read second BT-Date operand
					mValue2 = Util.readBTDateFromBuffer(buffer, false);
				}
			} else if (mOperator != OPERATOR_ALL && mOperator != OPERATOR_FIRST &&
					mOperator != OPERATOR_LAST) {
				// At this point, the only supported operator types are less than
				// and greater than, which both have the same constraints:
				// There should be at least 3 bytes left in the array
				if (buffer.remaining() < 3) {
					throw new IllegalArgumentException("Wrong operands for operator");
				}
				mOperandType = buffer.get();
				// Verify we have a valid operand
				if (mOperandType == OPERAND_TYPE_RESERVED || mOperandType > OPERAND_TYPE_LAST_VALUE) {
					throw new IllegalArgumentException("Bad operand type");
				}
				// Operand types can be Sequence Number or User Facing Time
				if (mOperandType == OPERAND_TYPE_SEQUENCE_NUMBER) {
					// This uses the same unsigned correction as above: a raw 0x8000 reads as
					// -32768 and becomes 32768.
					int value = buffer.getShort();
					if (value < 0) value += 65536;
					mValue1 = value;
				} else if (mOperandType == OPERAND_TYPE_USER_FACING_TIME) {
					// One 7-byte BT-Date must follow
					if (buffer.remaining() != 7) {
						// The accepted time form is exactly 10 bytes: op code, operator, type and
						// one 7-byte date.
						throw new IllegalArgumentException("Bad operand");
					}
					mValue1 = Util.readBTDateFromBuffer(buffer, false);
				}
			} else {
				// If there are still bytes to be read, the array was incorrectly formatted
				if (buffer.remaining() > 0) {
					// All, first and last must be exactly two bytes long.
					throw new IllegalArgumentException("Wrong operands for operator");
				}
			}
			break;
		case OP_CODE_ABORT_OPERATION:
			// For the Abort Operation, the operator should be null and no further data follows
			if (mOperator != OPERATOR_NULL) {
				// Bytes after the abort operator are not inspected.
				throw new IllegalArgumentException("Bad operator for op-code");
			}
			break;
		case OP_CODE_NUMBER_STORED_RECORDS_RESPONSE:
			if (mOperator != OPERATOR_NULL) {
				throw new IllegalArgumentException("Bad operator for op-code");
			}
			// A count response is exactly four bytes: op code, zero operator and a 16-bit count.
			if (buffer.remaining() != 2) {
				throw new IllegalArgumentException("Wrong operands for operator");
			}
			// The record count is an unsigned 16-bit value
			int count = buffer.getShort();
			// A raw 0xFFFF reads as -1 and becomes 65535.
			if (count < 0) count += 65536;
			mValue1 = count;
			
			break;
		case OP_CODE_RESPONSE_CODE:
			if (mOperator != OPERATOR_NULL) {
				throw new IllegalArgumentException("Bad operator for op-code");
			}
			// Request Op Code is 1 byte, Response Code is 1 byte
			if (buffer.remaining() != 2) {
				throw new IllegalArgumentException("Wrong operands for operator");
			}
			// The request op code goes into mValue1 and the response code into mValue2, both
			// sign-extended.
			byte requestOpCode = buffer.get();
			byte responseCode = buffer.get();
			mValue1 = (int)requestOpCode;
			mValue2 = (int)responseCode;
			break;
		default:
			// Reserved op code 0, values above 6 and negative bytes all land here.
			throw new IllegalArgumentException("Bad op-code");
		}
	}
	
	/**
	 * Returns an array of bytes interpreting the Record Access Control Point
	 * characteristic
	 * @return byte array representation of the Record Access Control Point characteristic
	 */
	byte[] toBytes() {
		// This stays null for any combination not listed below, such as time operands, the
		// reserved operator or an unknown op code, so callers must check for null.
		byte[] bytes = null;
		switch (mOpCode) {
		case OP_CODE_REPORT_STORED_RECORDS:
		case OP_CODE_DELETE_STORED_RECORDS:
		case OP_CODE_REPORT_NUMBER_STORED_RECORDS:
			// The "all", "first" and "last" operators carry no operand
			if (mOperator == OPERATOR_ALL ||
					mOperator == OPERATOR_FIRST ||
					mOperator == OPERATOR_LAST) {
				bytes = new byte[2];
				bytes[0] = mOpCode;
				bytes[1] = mOperator;
			} else if (mOperator == OPERATOR_GREATER_THAN ||
					mOperator == OPERATOR_LESS_THAN) {
				// Only sequence-number operands are serialized, so a time operand leaves the
				// result null.
				if (mOperandType == OPERAND_TYPE_SEQUENCE_NUMBER) {
					ByteBuffer buffer = ByteBuffer.allocate(5);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					buffer.put(mOpCode);
					buffer.put(mOperator);
					buffer.put(mOperandType);
					// The char cast keeps the low 16 bits and putChar writes them little-endian,
					// e.g. 300 becomes 2C 01. mValue1 must be a non-null Integer.
					buffer.putChar((char)(int)(Integer)mValue1);		
					bytes = buffer.array();
				}
			} else if (mOperator == OPERATOR_BETWEEN && mOperandType == OPERAND_TYPE_SEQUENCE_NUMBER) {
				// The message is seven bytes: op code, operator, type and two 16-bit sequence
				// numbers.
				ByteBuffer buffer = ByteBuffer.allocate(7);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				buffer.put(mOpCode);
				buffer.put(mOperator);
				buffer.put(mOperandType);
				buffer.putChar((char)(int)(Integer)mValue1);
				buffer.putChar((char)(int)(Integer)mValue2);
				bytes = buffer.array();
			}
			break;
		case OP_CODE_ABORT_OPERATION:
			// The operator byte is always written as 0 here, whatever mOperator holds.
			bytes = new byte[] { mOpCode, 0 };
			break;
		case OP_CODE_NUMBER_STORED_RECORDS_RESPONSE:
			// The message is four bytes: op code, zero operator and the count as little-endian 16
			// bits, e.g. 5 becomes 05 00.
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put(mOpCode);
			buffer.put((byte) 0);
			buffer.putChar((char)(int)(Integer)mValue1);
			bytes = buffer.array();
			break;
		case OP_CODE_RESPONSE_CODE:
			// byteValue keeps only the low 8 bits, e.g. 257 becomes 1. The output places mValue1
			// before mValue2.
			byte value1 = ((Integer)mValue1).byteValue();
			byte value2 = ((Integer)mValue2).byteValue();
			bytes = new byte[] { mOpCode, 0, value1, value2 };
			break;
		default:
			break;
		}
		return bytes;
	}
	
	/**
	 * Returns the characteristic op code
	 * @return characteristic op code
	 */
	byte getOpCode() {
		return mOpCode;
	}
	
	/**
	 * Sets the characteristic op code
	 * @param value characteristic op code
	 */
	void setOpCode(byte value) {
		mOpCode = value;
	}
	
	/**
	 * Returns the characteristic operator
	 * @return characteristic operator
	 */
	byte getOperator() {
		return mOperator;
	}
	
	/**
	 * Sets the characteristic operator
	 * @param value characteristic operator
	 */
	void setOperator(byte value) {
		// Neither this nor the other setters check ranges, and toBytes returns null for values it
		// cannot encode.
		mOperator = value;
	}
	
	/**
	 * Returns the data format of the characteristic operand(s)
	 * 0x00 Reserved for future use
	 * 0x01 Sequence number
	 * 0x02 User Facing Time
	 * @return characteristic operand type
	 */
	byte getOperandType() {
		return mOperandType;
	}
	
	/**
	 * Sets the data format of the characteristic operand(s)
	 * @param value characteristic operand type
	 */
	void setOperandType(byte value) {
		mOperandType = value;
	}
	
	/**
	 * Returns the value of the first characteristic operand
	 * @return the value of the first characteristic operand
	 */
	Object getValue1() {
		return mValue1;
	}
	
	/**
	 * Sets the value of the first characteristic operand
	 * @param value the value of the first characteristic operand
	 */
	void setValue1(Object value) {
		mValue1 = value;
	}
	
	/**
	 * Returns the value of the second characteristic operand
	 * @return the value of the second characteristic operand
	 */
	Object getValue2() {
		return mValue2;
	}
	
	/**
	 * Sets the value of the second characteristic operand
	 * @param value the value of the second characteristic operand
	 */
	void setValue2(Object value) {
		mValue2 = value;
	}
}
