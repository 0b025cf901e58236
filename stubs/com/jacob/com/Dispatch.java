// Stand-in for the JACOB bridge class Dispatch. The real bridge runs on Windows only and calls
// COM objects through IDispatch; here a Dispatch holds a plain Java object, the target, and
// each get, put or method call is mapped by reflection to a public method of the target
// (name compared ignoring case, "set" + name for puts, chosen by argument count).
package com.jacob.com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicLong;

public class Dispatch extends JacobObject
{
	public static final int Method = 1;
	public static final int Get = 2;
	public static final int Put = 4;
	public static final int PutRef = 8;

	/** HRESULTs of the failures: unknown member name, exception in the target, bad argument. */
	private static final int DISP_E_UNKNOWNNAME = 0x80020006;
	private static final int DISP_E_EXCEPTION = 0x80020009;
	private static final int DISP_E_TYPEMISMATCH = 0x80020005;

	private static final AtomicLong lastPointer = new AtomicLong();

	/** Positive while a target is held, 0 for a null dispatch and after safeRelease. */
	public long m_pDispatch;

	/** The Java object standing for the COM object. */
	Object target;

	private String programId;

	public Dispatch()
	{
	}

	/**
	 * Only TDApiOle80.TDConnection is known: its target is a new standin.TdConnection.
	 */
	public Dispatch(String pProgramId)
	{
		if( !"TDApiOle80.TDConnection".equalsIgnoreCase(pProgramId) )
		{
			throw new ComFailException("Can't get object clsid from progid: " + pProgramId);
		}
		try
		{
			hook(Class.forName("standin.TdConnection").newInstance());
		}
		catch( Exception e )
		{
			throw new ComFailException("Can't create " + pProgramId + ": " + e);
		}
		programId = pProgramId;
	}

	/**
	 * Shares the target of pDispatch.
	 */
	public Dispatch(Dispatch pDispatch)
	{
		if( pDispatch != null )
		{
			target = pDispatch.target;
			m_pDispatch = pDispatch.m_pDispatch;
			programId = pDispatch.programId;
		}
	}

	/**
	 * A new dispatch holding pTarget.
	 */
	static Dispatch forTarget(Object pTarget)
	{
		Dispatch lDispatch = new Dispatch();
		lDispatch.hook(pTarget);
		return lDispatch;
	}

	private void hook(Object pTarget)
	{
		target = pTarget;
		m_pDispatch = lastPointer.incrementAndGet();
	}

	public String getProgramId()
	{
		return programId;
	}

	protected boolean isAttached()
	{
		return m_pDispatch != 0;
	}

	public void safeRelease()
	{
		target = null;
		m_pDispatch = 0;
	}

	public static Variant invoke(Dispatch pDispatch, String pName, int pWFlags, Object[] pArgs, int[] pUArgErr)
	{
		return dispatch(pDispatch, pName, pWFlags, pArgs);
	}

	public static Variant invokev(Dispatch pDispatch, String pName, int pWFlags, Variant[] pArgs, int[] pUArgErr)
	{
		return dispatch(pDispatch, pName, pWFlags, pArgs);
	}

	public static Variant call(Dispatch pDispatch, String pName)
	{
		return dispatch(pDispatch, pName, Method | Get, new Object[0]);
	}

	public static Variant call(Dispatch pDispatch, String pName, Object... pArgs)
	{
		return dispatch(pDispatch, pName, Method | Get, pArgs);
	}

	public static Variant get(Dispatch pDispatch, String pName)
	{
		return dispatch(pDispatch, pName, Get, new Object[0]);
	}

	public static void put(Dispatch pDispatch, String pName, Object pValue)
	{
		dispatch(pDispatch, pName, Put, new Object[] {pValue});
	}

	/**
	 * Finds the target's public method for the member and argument count, converts the
	 * arguments, calls it and converts the result.
	 */
	private static Variant dispatch(Dispatch pDispatch, String pName, int pWFlags, Object[] pArgs)
	{
		if( pDispatch == null )
		{
			throw new IllegalArgumentException("Can't pass in null Dispatch object");
		}
		if( pDispatch.m_pDispatch == 0 || pDispatch.target == null )
		{
			throw new IllegalStateException("Dispatch not hooked to windows memory");
		}
		Object[] lArgs = pArgs == null ? new Object[0] : pArgs;
		String lName = (pWFlags & (Put | PutRef)) != 0 ? "set" + pName : pName;

		Method lBest = null;
		Object[] lBestValues = null;
		int lBestScore = -1;
		ComFailException lMismatch = null;
		for( Method lMethod : pDispatch.target.getClass().getMethods() )
		{
			if( lMethod.getDeclaringClass() == Object.class || !lMethod.getName().equalsIgnoreCase(lName)
					|| lMethod.getParameterTypes().length != lArgs.length )
			{
				continue;
			}
			Class<?>[] lTypes = lMethod.getParameterTypes();
			Object[] lValues = new Object[lArgs.length];
			int lScore = 0;
			try
			{
				for( int i = 0; i < lArgs.length; i++ )
				{
					if( lTypes[i] == Variant.class )
					{
						lValues[i] = lArgs[i] instanceof Variant ? lArgs[i] : toVariant(lArgs[i]);
						lScore += lArgs[i] instanceof Variant ? 1 : 0;
					}
					else
					{
						Object lValue = toJava(lArgs[i]);
						lScore += lValue != null && boxed(lTypes[i]).isInstance(lValue) ? 1 : 0;
						lValues[i] = coerce(lValue, lTypes[i], pName);
					}
				}
			}
			catch( ComFailException e )
			{
				if( lMismatch == null )
				{
					lMismatch = e;
				}
				continue;
			}
			if( lScore > lBestScore )
			{
				lBest = lMethod;
				lBestValues = lValues;
				lBestScore = lScore;
			}
		}
		if( lBest == null )
		{
			if( lMismatch != null )
			{
				throw lMismatch;
			}
			throw new ComFailException(DISP_E_UNKNOWNNAME, "Can't map name to dispid: " + pName);
		}

		Object lResult;
		try
		{
			if( !Modifier.isPublic(lBest.getDeclaringClass().getModifiers()) )
			{
				lBest.setAccessible(true);
			}
			lResult = lBest.invoke(pDispatch.target, lBestValues);
		}
		catch( InvocationTargetException e )
		{
			Throwable lCause = e.getCause();
			if( lCause instanceof ComException )
			{
				throw (ComException) lCause;
			}
			String lMessage = lCause.getMessage() != null ? lCause.getMessage() : lCause.toString();
			throw new ComFailException(DISP_E_EXCEPTION, lMessage);
		}
		catch( IllegalAccessException e )
		{
			throw new ComFailException(DISP_E_EXCEPTION, "Can't call " + pName + ": " + e.getMessage());
		}
		if( lBest.getReturnType() == void.class )
		{
			return new Variant();
		}
		return toVariant(lResult);
	}

	/**
	 * A Java value as a Variant: a value type by its type, any other object as a dispatch.
	 */
	private static Variant toVariant(Object pValue)
	{
		if( pValue instanceof Variant )
		{
			return (Variant) pValue;
		}
		if( Variant.typeOf(pValue) >= 0 )
		{
			return new Variant(pValue);
		}
		return new Variant(forTarget(pValue));
	}

	/**
	 * An argument as a Java value: a Variant by its value, a dispatch by its target.
	 */
	private static Object toJava(Object pArg)
	{
		Object lValue = pArg instanceof Variant ? ((Variant) pArg).toJavaObject() : pArg;
		if( lValue instanceof Dispatch )
		{
			return ((Dispatch) lValue).target;
		}
		return lValue;
	}

	private static Object coerce(Object pValue, Class<?> pType, String pName)
	{
		if( pValue == null )
		{
			if( pType.isPrimitive() )
			{
				throw mismatch(pValue, pType, pName);
			}
			return null;
		}
		if( pType == String.class )
		{
			return String.valueOf(pValue);
		}
		try
		{
			if( pType == int.class || pType == Integer.class )
			{
				if( pValue instanceof Number ) return Integer.valueOf(((Number) pValue).intValue());
				if( pValue instanceof String ) return Integer.valueOf(Integer.parseInt((String) pValue));
			}
			else if( pType == long.class || pType == Long.class )
			{
				if( pValue instanceof Number ) return Long.valueOf(((Number) pValue).longValue());
				if( pValue instanceof String ) return Long.valueOf(Long.parseLong((String) pValue));
			}
			else if( pType == boolean.class || pType == Boolean.class )
			{
				if( pValue instanceof Boolean ) return pValue;
				if( pValue instanceof String )
				{
					return Boolean.valueOf("Y".equalsIgnoreCase((String) pValue) || "true".equalsIgnoreCase((String) pValue));
				}
			}
			else if( boxed(pType).isInstance(pValue) )
			{
				return pValue;
			}
		}
		catch( NumberFormatException e )
		{
			// falls through to the mismatch
		}
		throw mismatch(pValue, pType, pName);
	}

	private static ComFailException mismatch(Object pValue, Class<?> pType, String pName)
	{
		return new ComFailException(DISP_E_TYPEMISMATCH, "Type mismatch in " + pName + ": "
				+ (pValue == null ? "null" : pValue.getClass().getSimpleName() + " " + pValue) + " for a " + pType.getSimpleName() + " parameter");
	}

	private static Class<?> boxed(Class<?> pType)
	{
		if( pType == int.class ) return Integer.class;
		if( pType == long.class ) return Long.class;
		if( pType == boolean.class ) return Boolean.class;
		if( pType == short.class ) return Short.class;
		if( pType == double.class ) return Double.class;
		if( pType == float.class ) return Float.class;
		if( pType == byte.class ) return Byte.class;
		if( pType == char.class ) return Character.class;
		return pType;
	}
}
