// Stand-in for the JACOB bridge class ActiveXComponent. The real bridge runs on Windows only and
// creates COM objects by program id; here "TDApiOle80.TDConnection" gives a Dispatch whose
// target is a new standin.TdConnection, and every property or method call goes through the
// stand-in Dispatch statics.
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch
{
	public ActiveXComponent(String pProgramId)
	{
		super(pProgramId);
	}

	public ActiveXComponent(Dispatch pDispatch)
	{
		super(pDispatch);
	}

	public Dispatch getObject()
	{
		return this;
	}

	public Variant getProperty(String pName)
	{
		return Dispatch.get(this, pName);
	}

	/**
	 * A null or empty property gives a component with m_pDispatch 0.
	 */
	public ActiveXComponent getPropertyAsComponent(String pName)
	{
		return new ActiveXComponent(getProperty(pName).toDispatch());
	}

	public boolean getPropertyAsBoolean(String pName)
	{
		return getProperty(pName).getBoolean();
	}

	public String getPropertyAsString(String pName)
	{
		return getProperty(pName).getString();
	}

	public int getPropertyAsInt(String pName)
	{
		return getProperty(pName).getInt();
	}

	public void setProperty(String pName, Variant pValue)
	{
		Dispatch.put(this, pName, pValue);
	}

	public void setProperty(String pName, Dispatch pValue)
	{
		Dispatch.put(this, pName, pValue);
	}

	public void setProperty(String pName, String pValue)
	{
		Dispatch.put(this, pName, pValue);
	}

	public void setProperty(String pName, boolean pValue)
	{
		Dispatch.put(this, pName, Boolean.valueOf(pValue));
	}

	public void setProperty(String pName, int pValue)
	{
		Dispatch.put(this, pName, Integer.valueOf(pValue));
	}

	public ActiveXComponent invokeGetComponent(String pName, Variant... pArgs)
	{
		return new ActiveXComponent(invoke(pName, pArgs).toDispatch());
	}

	public Variant invoke(String pName)
	{
		return Dispatch.call(this, pName);
	}

	public Variant invoke(String pName, String pArg)
	{
		return Dispatch.call(this, pName, pArg);
	}

	public Variant invoke(String pName, boolean pArg)
	{
		return Dispatch.call(this, pName, Boolean.valueOf(pArg));
	}

	public Variant invoke(String pName, int pArg)
	{
		return Dispatch.call(this, pName, Integer.valueOf(pArg));
	}

	public Variant invoke(String pName, String pArg, int pValue)
	{
		return Dispatch.call(this, pName, pArg, Integer.valueOf(pValue));
	}

	public Variant invoke(String pName, Variant... pArgs)
	{
		return Dispatch.call(this, pName, (Object[]) pArgs);
	}
}
