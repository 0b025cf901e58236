/*
 * Holds one JACOB Variant and maps it to Java values. convertValue switches on the Variant's type
 * code: it gives boxed values such as String, Boolean, Date, Double and Integer, a new
 * ObjectWrapper for a dispatch, and null for empty or null. An unlisted type gives a new
 * VarWrapper around the same Variant. getValueType maps the same codes onto VARTYPE. The
 * package-private constructor and getVaraint let ObjectWrapper move raw Variants in and out.
 */
package org.tornevo.comwrapper;

import com.jacob.com.Currency;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.zalvador.utils.LoggerFactory;

public class VarWrapper 
{
	
	private  static final Log log = LoggerFactory.getLog(VarWrapper.class);

	/**
	 * getValueType returns UNKNOWN for any type code not listed and for a missing variant.
	 */
	public enum VARTYPE 
	{
		String ,
		Boolean ,
		Date ,
		Decimal ,
		Double ,
		Float ,
		Byte ,
		Integer ,
		Long ,
		Short ,
		Currency ,
		Dispatch, 
		Null, Empty,UNKNOWN 
	}

	private final Variant variant;


	/**
	 * Creates a Variant and then marks it null, so getValueType reports Null and getValue returns
	 * null.
	 */
	public VarWrapper() {
		this( new Variant() );
		variant.putNull();
	}

	public VarWrapper(int v) {
		this( new Variant( v ) );
	}
	public VarWrapper( String v) {
		this( new Variant( v ) );
	}
	public VarWrapper( Date v) {
		this( new Variant( v ) );
	}
	public VarWrapper( long v) {
		this( new Variant( v ) );
	}
	public VarWrapper( short v) {
		this( new Variant( v ) );
	}
	/**
	 * Catch-all for other objects; the Variant is built with its boolean flag set to true. A boxed
	 * Integer argument lands here rather than in the int overload, because Java's first overload
	 * phase allows no unboxing.
	 */
	public <T> VarWrapper( T v) {
		this( new Variant( v,true ) );
	}

	public VarWrapper( boolean v) {
		this( new Variant( v ) );
	}
	
	/**
	 * Ignores this wrapper and converts the argument's Variant instead.
	 */
	public <T> T convertValue(VarWrapper v)
	{
		return convertValue(v.variant);
	}
	
	/**
	 * Returns null for a null Variant, an Empty one or a Null one. Currency comes back as JACOB's
	 * Currency object, and unlisted types come back as a new VarWrapper, so callers must check the
	 * runtime type. Because the cast is unchecked, a wrong T fails only where the result is used.
	 */
	@SuppressWarnings("unchecked")
	static <T> T convertValue(Variant v) 
	{
		Object value = null;
		if( v != null )
		{
			switch ( v.getvt() )
			{
			case Variant.VariantEmpty:
				value = null;
				break;
			case Variant.VariantNull:
				value = null;
				break;
			case Variant.VariantString:
				value = v.getString();
				break;
			case Variant.VariantBoolean:
				value = Boolean.valueOf(v.getBoolean());
				break;
			case Variant.VariantDate:
				value = v.getJavaDate();  
				break;
			case Variant.VariantDecimal:
				value = v.getDecimal();
				break;
			case Variant.VariantDouble:
				value = Double.valueOf(v.getDouble());
				break;
			case Variant.VariantFloat:
				value = v.getFloat();
				break;
			case Variant.VariantByte:
				value = v.getByte();
				break;
			// Each conversion creates a new ObjectWrapper, so calling getValue twice gives two
			// wrappers over the same dispatch.
			case Variant.VariantDispatch:
				value = new ObjectWrapper(v.getDispatch());
				break;
			case Variant.VariantInt:
				value = Integer.valueOf(v.getInt());
				break;
			case Variant.VariantLongInt:
				value = Long.valueOf(v.getLong());
				break;
			case Variant.VariantShort:
				value = Short.valueOf(v.getShort());
				break;
			case Variant.VariantCurrency:
				return (T) v.getCurrency();
			default:
				return (T)( new VarWrapper(v) );
			}
		}else{
			value = null;
		}
		return (T) value;
	}

	public VARTYPE getValueType()
	{
		if( variant != null )
		{
			switch ( variant.getvt() )
			{
			case Variant.VariantEmpty:
				return VARTYPE.Empty;
			case Variant.VariantNull:
				return VARTYPE.Null;
			case Variant.VariantString:
				return VARTYPE.String;
			case Variant.VariantBoolean:
				return VARTYPE.Boolean;
			case Variant.VariantDate:
				return VARTYPE.Date;
			case Variant.VariantDecimal:
				return VARTYPE.Decimal;
			case Variant.VariantDouble:
				return VARTYPE.Double;
			case Variant.VariantFloat:
				return VARTYPE.Float;
			case Variant.VariantByte:
				return VARTYPE.Byte;
			case Variant.VariantDispatch:
				return VARTYPE.Dispatch;
			case Variant.VariantInt:
				return VARTYPE.Integer;
			case Variant.VariantLongInt:
				return VARTYPE.Long;
			case Variant.VariantShort:
				return VARTYPE.Short;
			case Variant.VariantCurrency:
				return VARTYPE.Currency;
			default:
				return VARTYPE.UNKNOWN;
			}
		}else{
			return VARTYPE.UNKNOWN;
		}
	}

	/**
	 * Checks only the raw type code; a Null variant is not empty here (see isNull).
	 */
	public boolean isEmpty()
	{
		if( variant.getvt() == Variant.VariantEmpty )
		{
			return true;
		}
		return false;
	}

	public boolean isNull()
	{
		return variant.isNull();
	}

	/**
	 * Package-private; every public constructor ends here, and getValueType in the trace call also
	 * copes with a null variant.
	 */
	VarWrapper(Variant variant) {
		this.variant = variant;
		if( log.isTraceEnabled() )
		{
			log.trace("var type is "+getValueType());
		}
	}

	public <T> T getValue()
	{
		return convertValue(variant);
	}

	Variant getVaraint()
	{
		return this.variant;
	}

	/**
	 * Returns null for a null variant. For unlisted types it falls back to the Variant's own
	 * toString, since the converted value is then only a wrapper.
	 */
	public String toString()
	{
		if( !isNull() )
		{
			Object value = getValue();
			if( value instanceof VarWrapper )
			{
				return  variant.toString();
			}else{
				return value.toString();
			}
		}
		return null;
	}
}
