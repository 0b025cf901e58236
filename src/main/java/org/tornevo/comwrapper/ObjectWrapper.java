/*
 * Wraps one JACOB ActiveXComponent and exposes COM method calls, indexed property puts, property
 * sets and property gets as overloads. The overloads turn their arguments into Variants and return
 * results as VarWrapper. Most calls log at trace level, then do their work in an anonymous
 * ComOperation (with a result) or ComAction (without) by calling its doOp. A dispatch that comes
 * back in a result becomes a new ObjectWrapper through VarWrapper. The static getCollection walks
 * a collection by Count and a 1-based Item. marshal copies properties into the same-named fields
 * of a ComObject-annotated Java object.
 */
package org.tornevo.comwrapper;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.zalvador.utils.LoggerFactory;

public class ObjectWrapper {

	private  static final Log log = LoggerFactory.getLog(ObjectWrapper.class);

	/**
	 * getCollection calls this once per item, in index order, with the collection wrapper and the
	 * item just fetched, before the item is added to the result.
	 */
	public interface LoopCallBack 
	{
		void callback(ObjectWrapper owner, VarWrapper varWrapper);
	}

	/**
	 * Inner, not static, so that op can reach the enclosing wrapper and release its component.
	 */
	abstract class ComOperation<T>  
	{
		/**
		 * Runs doOp. On any Exception it first releases the enclosing wrapper's component through
		 * dispose, then rethrows the exception wrapped in the unchecked WrappedComException.
		 */
		public T op() throws WrappedComException
		{
			try {
				return doOp();
			} catch (Exception e) {
				ObjectWrapper.this.dispose();
				throw new WrappedComException(e);
			}
		}

		public abstract T doOp();
	}

	/**
	 * The result-less counterpart of ComOperation, with the same release-then-wrap handling in op.
	 */
	abstract class ComAction  
	{
		public void op() throws WrappedComException
		{
			try {
				doOp();
			} catch (Exception e) {
				ObjectWrapper.this.dispose();
				throw new WrappedComException(e);
			}
		}

		public abstract void doOp();
	}

	/**
	 * The single COM object this wrapper talks to; every invoke, put, set and get goes through it,
	 * and dispose releases it.
	 */
	private final ActiveXComponent activeXComponent;


	/**
	 * Creates a new COM object from the given class or program id through ActiveXComponent.
	 */
	public ObjectWrapper(final String clsID) {
		this(new ActiveXComponent(clsID));
		if( log.isTraceEnabled() )
		{
			log.trace("created activex + "+clsID);
		}
	}

	/**
	 * Package-private; VarWrapper.convertValue uses it to wrap a dispatch returned from a call.
	 */
	ObjectWrapper(final Dispatch dispatch) {
		this(new ActiveXComponent(dispatch));
		if( log.isTraceEnabled() )
		{
			log.trace("created dispatch");
		}
	}

	ObjectWrapper(final ActiveXComponent activeXComponent) {
		this.activeXComponent = activeXComponent;
	}

	/**
	 * Copies each argument's underlying Variant into an array in order; with no arguments an empty
	 * array is passed. The trace message prints the array reference, not its contents.
	 */
	public VarWrapper invoke(final String methodName, final VarWrapper... params) 
	{
		if( log.isTraceEnabled() )
		{
			log.trace("invoking method "+methodName+" with parameter "+params);
		}
		return new ComOperation<VarWrapper>()
				{
			@Override
					public VarWrapper doOp() {
				Variant[] v = new Variant[params.length];
				for (int i=0; i<params.length; i++) 
				{
					v[i] = params[i].getVaraint();
				}
				Variant var = activeXComponent.invoke( methodName, v );
				return new VarWrapper( var );
			}
				}.doOp();
	}


	public VarWrapper invoke(final String methodName, final boolean arg) {
		if( log.isTraceEnabled() )
		{
			log.trace("invoking method "+methodName+" with parameter "+arg);
		}
		return new ComOperation<VarWrapper>() {
			@Override
			public VarWrapper doOp()
			{
				Variant var = activeXComponent.invoke( methodName, arg );
				return new VarWrapper(var);
			}
		}.doOp();
	}

	public VarWrapper invoke(final String methodName, final String arg) 
	{
		if( log.isTraceEnabled() )
		{
			log.trace("invoking method "+methodName+" with parameter "+arg);
		}

		return new ComOperation<VarWrapper>() {

			@Override
			public VarWrapper doOp()
			{
				Variant var = activeXComponent.invoke( methodName, arg);
				return new VarWrapper(var);
			}
		}.doOp();
	}

	public VarWrapper invoke(final String methodName, final String arg, final int value) {

		if( log.isTraceEnabled() )
		{
			log.trace("invoking "+methodName+" with parameter "+arg+" and parameter "+value);
		}

		return new ComOperation<VarWrapper>()
				{

			@Override
					public VarWrapper doOp()
			{
				Variant var = activeXComponent.invoke( methodName, arg, value );
				return new VarWrapper(var);
			}
				}.doOp();
	}

	/**
	 * Does a property put (Dispatch.Put) with two arguments: arg, then the object as a Variant
	 * from getAsVariant. The int array is sized to match the two arguments, as Dispatch.invoke
	 * expects.
	 */
	public void put(final String methodName, final String arg, final ObjectWrapper value) {
		if( log.isTraceEnabled() )
		{
			log.trace("puting "+methodName+" with parameter "+arg+" and parameter "+value);
		}
		new ComAction() {

			@Override
			public void doOp()
			{
				Dispatch.invoke(activeXComponent, methodName, Dispatch.Put, new Object[] {arg, value.getAsVariant().getVaraint()}, new int[2]);
			}
		}.doOp();
	}

	public void put(final String methodName, final String arg, final Date value) 
	{
		if( log.isTraceEnabled() )
		{
			log.trace("puting "+methodName+" with parameter "+arg+" and parameter "+value);
		}

		new ComAction() {

			@Override
			public void doOp()
			{
				Dispatch.invoke(activeXComponent, methodName, Dispatch.Put, new Object[] {arg, value}, new int[2]);
			}
		}.doOp();
	}

	public void put(final String methodName, final String arg, final String value) 
	{
		if( log.isTraceEnabled() )
		{
			log.trace("puting "+methodName+" with parameter "+arg+" and parameter "+value);
		}
		new ComAction() {

			@Override
			public void doOp()
			{
				Dispatch.invoke(activeXComponent, methodName, Dispatch.Put, new Object[] {arg, value}, new int[2]);
			}
		}.doOp();
	}
	public void put(final String methodName, final String arg, final boolean value) 
	{
		if( log.isTraceEnabled() )
		{
			log.trace("puting "+methodName+" with parameter "+arg+" and parameter "+value);
		}
		new ComAction() {

			@Override
			public void doOp()
			{
				Dispatch.invoke(activeXComponent, methodName, Dispatch.Put, new Object[] {arg, value}, new int[2]);
			}
		}.doOp();
	}

	/**
	 * Passes a null Variant from the no-argument VarWrapper constructor as the value, so the
	 * indexed property is put to null.
	 */
	public void put(final String methodName, final String arg) 
	{
		if( log.isTraceEnabled() )
		{
			log.trace("puting "+methodName+" with parameter "+arg);
		}
		new ComAction() {

			@Override
			public void doOp()
			{
				Dispatch.invoke(activeXComponent, methodName, Dispatch.Put, new Object[] {arg, new VarWrapper().getVaraint()}, new int[2]);
			}
		}.doOp();
	}

	/**
	 * Hands values on unchanged as the argument array, with the error array sized to match; zero
	 * values give two empty arrays.
	 */
	public void put(final String methodName, final Object... values) 
	{
		if( log.isTraceEnabled() )
		{
			log.trace("puting "+methodName+" with parameter "+values);
		}
		new ComAction() {

			@Override
			public void doOp()
			{
				Dispatch.invoke(activeXComponent, methodName, Dispatch.Put, values, new int[values.length]);
			}
		}.doOp();
	}
	public void put(final String methodName, final String arg, final int value) 
	{
		if( log.isTraceEnabled() )
		{
			log.trace("puting "+methodName+" with parameter "+arg+" and parameter "+value);
		}
		new ComAction() {

			@Override
			public void doOp()
			{
				Dispatch.invoke(activeXComponent, methodName, Dispatch.Put, new Object[] {arg, value}, new int[2]);
			}
		}.doOp();
	}

	/**
	 * Builds both Variants explicitly, so the call gets exactly two string arguments.
	 */
	public VarWrapper invoke(final String methodName, final String arg, final String value) 
	{
		if( log.isTraceEnabled() )
		{
			log.trace("invoking "+methodName+" with parameter "+arg+" and parameter "+value);
		}

		return new ComOperation<VarWrapper>()
				{
			@Override
					public VarWrapper doOp()
			{
				Variant var = activeXComponent.invoke( methodName, new Variant[] {new Variant(arg), new Variant(value)});
				return new VarWrapper(var);
			}
				}.doOp();
	}

	public VarWrapper invoke(final String methodName, final int arg) 
	{
		if( log.isTraceEnabled() )
		{
			log.trace("invoke "+methodName+" with parameter "+arg);
		}

		return new ComOperation<VarWrapper>() {
			@Override
			public VarWrapper doOp()
			{
				Variant var = activeXComponent.invoke( methodName, arg );
				return new VarWrapper(var);
			}
		}.doOp();
	}

	public VarWrapper invoke( final String methodName, final VarWrapper arg, final VarWrapper value) {
		if( log.isTraceEnabled() ){
			log.trace("invoking "+methodName+" with parameter "+arg+" and parameter "+value);
		}

		return new ComOperation<VarWrapper>() {
			@Override
			public VarWrapper doOp()
			{
				Variant var = activeXComponent.invoke( methodName, new Variant[] {arg.getVaraint(), value.getVaraint()});
				return new VarWrapper(var);
			}
		}.doOp();
	}

	/**
	 * WrappedComException is unchecked, so callers are not forced to catch it despite the throws
	 * clause.
	 */
	public VarWrapper invoke(final String methodName) throws WrappedComException
	{
		if( log.isTraceEnabled() ){
			log.trace("invoking "+methodName);
		}
		return new ComOperation<VarWrapper>() {

			@Override
			public VarWrapper doOp()
			{
				Variant v = activeXComponent.invoke( methodName );
				return new VarWrapper(v);
			}
		}.doOp();
	}


	/**
	 * True only when the component's raw dispatch pointer is positive. A zero pointer gives false,
	 * the same value getObject treats as holding no object.
	 */
	public boolean isAttached()
	{
		if( activeXComponent.m_pDispatch > 0 )
		{
			return true;
		}else{
			return false;
		}
	}
	public void set( final String propertyName, final String value)
	{
		if( log.isTraceEnabled() ){
			log.trace("setting property "+propertyName);
		}
		new ComAction() {
			@Override
			public void doOp()
			{
				activeXComponent.setProperty( propertyName, value );
			}
		}.doOp();
	}
	public void set( final String propertyName, final long value) 
	{
		if( log.isTraceEnabled() ){
			log.trace("setting property "+propertyName);
		}
		new ComAction() {
			@Override
			public void doOp()
			{
				activeXComponent.setProperty( propertyName, new Variant( value ) );
			}					
		}.doOp();
	}
	public void set( final String propertyName, final boolean value)
	{
		if( log.isTraceEnabled() ){
			log.trace("setting property "+propertyName);
		}
		new ComAction() {
			@Override
			public void doOp()
			{
				activeXComponent.setProperty( propertyName, value );
			}					
		}.doOp();
	}
	public void set( final String propertyName, final int value)
	{
		if( log.isTraceEnabled() ){
			log.trace("setting property "+propertyName);
		}
		new ComAction() {
			@Override
			public void doOp()
			{
				activeXComponent.setProperty( propertyName, value );
			}					
		}.doOp();
	}
	public void set( final String propertyName, final VarWrapper value)
	{
		if( log.isTraceEnabled() ){
			log.trace("setting property "+propertyName);
		}
		new ComAction() {
			@Override
			public void doOp()
			{
				activeXComponent.setProperty( propertyName, value.getVaraint());
			}					
		}.doOp();
	}

	/**
	 * Passes the other wrapper's component itself, so the property receives that COM object rather
	 * than a copied value.
	 */
	public void set(final String propertyName, final ObjectWrapper value)
	{
		if( log.isTraceEnabled() ){
			log.trace("setting property "+propertyName);
		}
		new ComAction() {
			@Override
			public void doOp()
			{
				activeXComponent.setProperty(propertyName, value.activeXComponent);				
			}
		}.doOp();
	}

	/**
	 * The raw Variant stays inside the VarWrapper; conversion to a Java value happens only when
	 * getValue is called.
	 */
	public VarWrapper get(final String propertyName) 
	{
		if( log.isTraceEnabled() ){
			log.trace("getting property "+propertyName);
		}
		return new ComOperation<VarWrapper>(){
			@Override
			public VarWrapper doOp()
			{
				Variant property = activeXComponent.getProperty( propertyName );
				return new VarWrapper(property);
			}
		}.doOp();
	}

	/**
	 * Makes a method call, not a property read, and casts the converted result. An empty or null
	 * result gives null, and a result that is not a dispatch throws ClassCastException inside
	 * doOp.
	 */
	public ObjectWrapper getObject(final String propertyName, final String arg) 
	{
		if( log.isTraceEnabled() ){
			log.trace("getting property  "+propertyName+" with parameter "+arg);
		}

		return new ComOperation<ObjectWrapper>() 
				{
			@Override
					public ObjectWrapper doOp()
			{
				return (ObjectWrapper) invoke( propertyName, arg).getValue();
			}
				}.doOp();
	}
	/**
	 * Unlike the two-argument getObject, this reads the property directly instead of invoking it
	 * as a method.
	 */
	public ObjectWrapper getObject(final String propertyName) 
	{
		if( log.isTraceEnabled() ){
			log.trace("getting property "+propertyName);
		}
		return new ComOperation<ObjectWrapper>(){
			@Override
			public ObjectWrapper doOp()
			{
				ActiveXComponent propertyAsComponent = activeXComponent.getPropertyAsComponent(propertyName);
				// null when the property holds no dispatch
				return propertyAsComponent.m_pDispatch != 0 ? new ObjectWrapper(propertyAsComponent) : null;
			}
		}.doOp();
	}

	/**
	 * Logs without checking the trace level, since the logger itself filters, then releases the
	 * component's COM reference.
	 */
	public void dispose() 
	{
		log.trace("Safe relase "+activeXComponent.getProgramId());
		activeXComponent.safeRelease();
	}

	public Collection<VarWrapper> getCollection(final String collectionName) 
	{
		return getCollection( collectionName, null );
	}

	/**
	 * Resolves the named property with getObject and hands the result to the static walker.
	 */
	public Collection<VarWrapper> getCollection(final String collectionName, LoopCallBack loopCallBack) 
	{
		ObjectWrapper object = getObject(collectionName);
		return getCollection(object, loopCallBack);
	}

	/**
	 * Builds a Variant around this wrapper's own component, so that put with an ObjectWrapper
	 * value can pass this object as a call argument.
	 */
	public VarWrapper getAsVariant() 
	{ 
		Variant v = new Variant( activeXComponent, true);
		return new VarWrapper(v);
	}

	/**
	 * Reads Count once, then calls Item for indices 1 through count. A count of 0 returns an empty
	 * list, and a count of 2 fetches Item(1) then Item(2). Items are kept as unconverted
	 * VarWrappers, and the callback, if given, sees each one before it is added.
	 */
	public static Collection<VarWrapper> getCollection( final ObjectWrapper objectWrapper, LoopCallBack loopCallBack) 
	{
		ArrayList<VarWrapper> result = new ArrayList<VarWrapper>();
		int count = (Integer) objectWrapper.get("Count").getValue();

		for (int i = 1; i <= count; i++) 
		{
			VarWrapper item = objectWrapper.invoke( "Item", i );
			if( loopCallBack != null )
			{
				loopCallBack.callback( objectWrapper, item ); 
			}
			result.add( item );
		}
		return result;
	}

	/**
	 * Returns null unless the object's class carries ComObject. Each declared field of that class
	 * without NoCom is read from the COM property of the same name. Primitive and String fields
	 * get the converted value set by reflection, collection and map fields are left alone, and for
	 * any other field the property is fetched as an object and then released. Fields of
	 * superclasses are not visited, since only getDeclaredFields is used.
	 */
	public <T> T marshal(T t)
	{
		Class<T> cls = (Class<T>) t.getClass();
		if ( cls.isAnnotationPresent( ComObject.class ) )
		{
			log.debug("getting "+t);
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				if( ! field.isAnnotationPresent( NoCom.class ) )
				{
					String name = field.getName();
					log.trace("getting field "+name);

					Class type = field.getType();
					if( type.isPrimitive() || type == String.class )
					{
						VarWrapper varWrapper = get( name );
						try {
							// setAccessible lets private fields be written. A value whose type the
							// field can't take, or null going into a primitive field, fails in set
							// and is rethrown as RuntimeException.
							field.setAccessible(true);
							field.set(t, varWrapper.getValue());
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
					else if( Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type) ){
						// collections and maps are not marshalled
					}
					else{
						ObjectWrapper obj = getObject(name);
						obj.dispose();
					}
				}
			}
			return t;
		}else{
			return null;
		}
	}
}
