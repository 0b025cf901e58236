// Stand-in for the JACOB bridge class Variant. The real bridge runs on Windows only and wraps a
// native COM VARIANT; this one holds a type code, a by-reference flag and a plain Java value
// (a Dispatch for VariantDispatch, a Currency for VariantCurrency).
package com.jacob.com;

import java.math.BigDecimal;
import java.util.Date;

public class Variant extends JacobObject
{
	public static final short VariantEmpty = 0;
	public static final short VariantNull = 1;
	public static final short VariantShort = 2;
	public static final short VariantInt = 3;
	public static final short VariantFloat = 4;
	public static final short VariantDouble = 5;
	public static final short VariantCurrency = 6;
	public static final short VariantDate = 7;
	public static final short VariantString = 8;
	public static final short VariantDispatch = 9;
	public static final short VariantError = 10;
	public static final short VariantBoolean = 11;
	public static final short VariantVariant = 12;
	public static final short VariantObject = 13;
	public static final short VariantDecimal = 14;
	public static final short VariantByte = 17;
	public static final short VariantLongInt = 20;
	public static final short VariantTypeMask = 4095;
	public static final short VariantArray = 8192;
	public static final short VariantByref = 16384;

	/** The type without the by-reference flag. */
	private short vt = VariantEmpty;
	private boolean byRef = false;
	private Object value = null;

	public Variant()
	{
	}

	public Variant(boolean pValue)
	{
		set(VariantBoolean, Boolean.valueOf(pValue), false);
	}

	public Variant(int pValue)
	{
		set(VariantInt, Integer.valueOf(pValue), false);
	}

	public Variant(long pValue)
	{
		set(VariantLongInt, Long.valueOf(pValue), false);
	}

	public Variant(short pValue)
	{
		set(VariantShort, Short.valueOf(pValue), false);
	}

	public Variant(double pValue)
	{
		set(VariantDouble, Double.valueOf(pValue), false);
	}

	public Variant(float pValue)
	{
		set(VariantFloat, Float.valueOf(pValue), false);
	}

	public Variant(Object pValue)
	{
		this(pValue, false);
	}

	public Variant(Object pValue, boolean pByRef)
	{
		short lType = typeOf(pValue);
		if( lType < 0 )
		{
			throw new IllegalArgumentException("Variant: unsupported type " + pValue.getClass().getName());
		}
		set(lType, pValue, pByRef);
	}

	/**
	 * The variant type for a Java value, -1 when the class has no variant type.
	 */
	static short typeOf(Object pValue)
	{
		if( pValue == null ) return VariantNull;
		if( pValue instanceof String ) return VariantString;
		if( pValue instanceof Integer ) return VariantInt;
		if( pValue instanceof Boolean ) return VariantBoolean;
		if( pValue instanceof Date ) return VariantDate;
		if( pValue instanceof Long ) return VariantLongInt;
		if( pValue instanceof Short ) return VariantShort;
		if( pValue instanceof Double ) return VariantDouble;
		if( pValue instanceof Float ) return VariantFloat;
		if( pValue instanceof BigDecimal ) return VariantDecimal;
		if( pValue instanceof Byte ) return VariantByte;
		if( pValue instanceof Dispatch ) return VariantDispatch;
		if( pValue instanceof Currency ) return VariantCurrency;
		return -1;
	}

	private void set(short pType, Object pValue, boolean pByRef)
	{
		vt = pType;
		value = pValue;
		byRef = pByRef;
	}

	private Object plain(short pType, String pGetter)
	{
		if( byRef || vt != pType )
		{
			throw new IllegalStateException(pGetter + "() only legal on Variants of type " + pType + ", not " + getvt());
		}
		return value;
	}

	private Object ref(short pType, String pGetter)
	{
		if( !byRef || vt != pType )
		{
			throw new IllegalStateException(pGetter + "() only legal on by-reference Variants of type " + pType + ", not " + getvt());
		}
		return value;
	}

	public short getvt()
	{
		return (short) (byRef ? vt | VariantByref : vt);
	}

	public String getString()
	{
		return (String) plain(VariantString, "getString");
	}

	public int getInt()
	{
		return ((Integer) plain(VariantInt, "getInt")).intValue();
	}

	public boolean getBoolean()
	{
		return ((Boolean) plain(VariantBoolean, "getBoolean")).booleanValue();
	}

	public Date getJavaDate()
	{
		return (Date) plain(VariantDate, "getJavaDate");
	}

	public long getLong()
	{
		return ((Long) plain(VariantLongInt, "getLong")).longValue();
	}

	public short getShort()
	{
		return ((Short) plain(VariantShort, "getShort")).shortValue();
	}

	public double getDouble()
	{
		return ((Double) plain(VariantDouble, "getDouble")).doubleValue();
	}

	public float getFloat()
	{
		return ((Float) plain(VariantFloat, "getFloat")).floatValue();
	}

	public byte getByte()
	{
		return ((Byte) plain(VariantByte, "getByte")).byteValue();
	}

	public BigDecimal getDecimal()
	{
		return (BigDecimal) plain(VariantDecimal, "getDecimal");
	}

	public Currency getCurrency()
	{
		return (Currency) plain(VariantCurrency, "getCurrency");
	}

	public Dispatch getDispatch()
	{
		return (Dispatch) plain(VariantDispatch, "getDispatch");
	}

	public int getIntRef()
	{
		return ((Integer) ref(VariantInt, "getIntRef")).intValue();
	}

	public String getStringRef()
	{
		return (String) ref(VariantString, "getStringRef");
	}

	public boolean getBooleanRef()
	{
		return ((Boolean) ref(VariantBoolean, "getBooleanRef")).booleanValue();
	}

	public Date getJavaDateRef()
	{
		return (Date) ref(VariantDate, "getJavaDateRef");
	}

	public void putIntRef(int pValue)
	{
		set(VariantInt, Integer.valueOf(pValue), true);
	}

	public void putStringRef(String pValue)
	{
		set(VariantString, pValue, true);
	}

	public void putBooleanRef(boolean pValue)
	{
		set(VariantBoolean, Boolean.valueOf(pValue), true);
	}

	public void putDateRef(Date pValue)
	{
		set(VariantDate, pValue, true);
	}

	public void putNull()
	{
		set(VariantNull, null, false);
	}

	public void putEmpty()
	{
		set(VariantEmpty, null, false);
	}

	public void putInt(int pValue)
	{
		set(VariantInt, Integer.valueOf(pValue), false);
	}

	public void putString(String pValue)
	{
		set(VariantString, pValue, false);
	}

	public void putBoolean(boolean pValue)
	{
		set(VariantBoolean, Boolean.valueOf(pValue), false);
	}

	public void putDate(Date pValue)
	{
		set(VariantDate, pValue, false);
	}

	public void putDispatch(Dispatch pValue)
	{
		set(VariantDispatch, pValue, false);
	}

	public boolean isNull()
	{
		return vt == VariantNull || vt == VariantEmpty;
	}

	/**
	 * The value whether by reference or not: a Dispatch for a dispatch, null for empty and null.
	 */
	public Object toJavaObject() throws JacobException
	{
		return isNull() ? null : value;
	}

	public Dispatch toDispatch()
	{
		if( isNull() )
		{
			return new Dispatch();
		}
		if( vt != VariantDispatch )
		{
			throw new IllegalStateException("toDispatch() only legal on Variants of type VariantDispatch, not " + getvt());
		}
		return (Dispatch) value;
	}

	public int toInt()
	{
		Object lValue = toJavaObject();
		if( lValue == null )
		{
			return 0;
		}
		if( lValue instanceof Number )
		{
			return ((Number) lValue).intValue();
		}
		if( lValue instanceof Boolean )
		{
			return ((Boolean) lValue).booleanValue() ? -1 : 0;
		}
		if( lValue instanceof String )
		{
			return Integer.parseInt((String) lValue);
		}
		throw new IllegalStateException("toInt() not possible on Variants of type " + getvt());
	}

	public boolean toBoolean()
	{
		Object lValue = toJavaObject();
		if( lValue == null )
		{
			return false;
		}
		if( lValue instanceof Boolean )
		{
			return ((Boolean) lValue).booleanValue();
		}
		if( lValue instanceof Number )
		{
			return ((Number) lValue).doubleValue() != 0;
		}
		if( lValue instanceof String )
		{
			// This stub makes a "Y" string true, unlike JACOB, which converts to a boolean through
			// COM's own string conversion, and that conversion takes "True", "False" and numbers
			// but fails on "Y".
			return "Y".equalsIgnoreCase((String) lValue) || "true".equalsIgnoreCase((String) lValue);
		}
		throw new IllegalStateException("toBoolean() not possible on Variants of type " + getvt());
	}

	public String toString()
	{
		return isNull() ? "null" : String.valueOf(toJavaObject());
	}
}
