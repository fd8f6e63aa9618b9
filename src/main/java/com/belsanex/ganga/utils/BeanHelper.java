/*
 * Reflection helpers that create objects, read and write fields and call methods by name,
 * including private members. Field and invoke overloads without a Class argument, apart from
 * invokeMethod, look up obj.getClass() with getDeclared calls, so they see only members declared
 * on that exact runtime class. The overloads taking a Class let callers reach a superclass's
 * members. Overloads without explicit parameter types derive them through generateTypes.
 * newInstance rethrows unchecked exceptions and wraps checked ones; the field and invoke methods
 * throw them, and the NoEx setters drop them.
 */
package com.belsanex.ganga.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BeanHelper
{
	public static Object newInstance(String strClass, Class<?>[] parameters, Object[] arguments)
	{
		try
		{
			// RuntimeExceptions pass through unchanged while checked ones such as
			// ClassNotFoundException are wrapped, so callers need no throws clause.
			return newInstance(Class.forName(strClass), parameters, arguments);
		}
		catch(RuntimeException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static Object newInstance(String strClass, Object[] arguments)
	{
		try
		{
			return newInstance(Class.forName(strClass), arguments);
		}
		catch(RuntimeException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the parameter-type array from each argument's runtime class, and a null array gives
	 * an empty one. An Integer argument yields Integer.class, so a target declared with int or
	 * with a supertype parameter is not matched; pass explicit types for those.
	 */
	private static Class<?>[] generateTypes(Object[] arguments)
	{
		@SuppressWarnings("rawtypes")
		Class[] parameters = new Class[arguments == null ? 0 : arguments.length];
		for(int i = 0; arguments != null && i < arguments.length; ++i)
		{
			parameters[i] = arguments[i].getClass();
		}
		return parameters;
	}

	public static Object newInstance(Class<?> cls, Object[] arguments)
	{
		return newInstance(cls, generateTypes(arguments), arguments);
	}

	public static Object newInstance(Class<?> cls, Class<?>[] parameters, Object[] arguments)
	{
		try
		{
			// getConstructor matches only a public constructor whose parameter types equal the
			// array exactly.
			Constructor<?> ctor = cls.getConstructor(parameters);
			return ctor.newInstance(arguments);
		}
		catch(RuntimeException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Looks the field up on the runtime class only, so a field declared in a superclass throws
	 * NoSuchFieldException; use the overload with an explicit class for those. setAccessible lets
	 * private fields be written.
	 */
	public static void setField(Object obj, String name, Object val) throws Exception
	{
		Class<?> cls = obj.getClass();
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(obj, val);
	}

	public static void setField(Object obj, Class<?> cls, String name, Object val) throws Exception
	{
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(obj, val);
	}

	/**
	 * Any failure, such as a missing field or a value of the wrong type, is dropped silently and
	 * the field is left unchanged.
	 */
	public static void setFieldNoEx(Object obj, String name, Object val)
	{
		try
		{
			setField(obj, name, val);
		}
		catch(Exception e)
		{
		}
	}

	public static void setFieldNoEx(Object obj, Class<?> cls, String name, Object val)
	{
		try
		{
			setField(obj, cls, name, val);
		}
		catch(Exception e)
		{
		}
	}

	public static Object getField(Object obj, String name) throws Exception
	{
		Class<?> cls = obj.getClass();
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(obj);
	}

	public static Object getField(Object obj, Class<?> cls, String name) throws Exception
	{
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(obj);
	}

	/**
	 * The target is null because the field is static; the value is stored on the class itself.
	 */
	public static void setStaticField(Class<?> cls, String name, Object val) throws Exception
	{
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, val);
	}

	public static Object getStaticField(Class<?> cls, String name) throws Exception
	{
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	public static Object invoke(Object obj, String name) throws Exception
	{
		Class<?> cls = obj.getClass();
		Method m = cls.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(obj);
	}

	public static Object invoke(Object obj, Class<?> cls, String name) throws Exception
	{
		Method m = cls.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(obj);
	}

	public static Object invokeStatic(Class<?> cls, String name) throws Exception
	{
		Method m = cls.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(null);
	}

	public static Object invoke(Object obj, String name, Object[] arguments) throws Exception
	{
		return invoke(obj, name, generateTypes(arguments), arguments);
	}

	public static Object invoke(Object obj, String name, Class<?>[] parameters, Object[] arguments) throws Exception
	{
		Class<?> cls = obj.getClass();
		Method m = cls.getDeclaredMethod(name, parameters);
		m.setAccessible(true);
		return m.invoke(obj, arguments);
	}

	public static Object invoke(Object obj, Class<?> cls, String name, Object[] arguments) throws Exception
	{
		return invoke(obj, cls, name, generateTypes(arguments), arguments);
	}

	public static Object invoke(Object obj, Class<?> cls, String name, Class<?>[] parameters, Object[] arguments)
			throws Exception
	{
		Method m = cls.getDeclaredMethod(name, parameters);
		m.setAccessible(true);
		return m.invoke(obj, arguments);
	}

	/**
	 * Picks the first declared method with the given name and argument count without checking
	 * types, so with several overloads of that count the choice follows getDeclaredMethods order,
	 * which is unspecified. It returns null when nothing matches, which cannot be told apart from
	 * a void or null-returning call.
	 */
	public static Object invokeNamed(Object obj, Class<?> cls, String name, Object[] arguments) throws Exception
	{
		Object result = null;
		Method methods[] = cls.getDeclaredMethods();
		for(Method method : methods)
		{
			if(!method.getName().equals(name) || method.getParameterTypes().length != arguments.length)
			{
				continue;
			}
			method.setAccessible(true);
			result = method.invoke(obj, arguments);
			break;
		}
		return result;
	}

	/**
	 * Same name-and-count match as the overload above, but reports no match with NoSuchMethodError
	 * instead of returning null.
	 */
	public static Object invokeNamed(Object obj, String name, Object[] arguments) throws Exception
	{
		Class<?> cls = obj.getClass();
		Method methods[] = cls.getDeclaredMethods();
		for(Method method : methods)
		{
			if(!method.getName().equals(name) || method.getParameterTypes().length != arguments.length)
			{
				continue;
			}
			method.setAccessible(true);
			return method.invoke(obj, arguments);
		}
		throw new NoSuchMethodError("invokeNamed " + name);
	}

	public static Object invokeStatic(Class<?> cls, String name, Object[] arguments) throws Exception
	{
		return invokeStatic(cls, name, generateTypes(arguments), arguments);
	}

	public static Object invokeStatic(Class<?> cls, String name, Class<?>[] parameters, Object[] arguments)
			throws Exception
	{
		Method m = cls.getDeclaredMethod(name, parameters);
		m.setAccessible(true);
		return m.invoke(null, arguments);
	}

	/**
	 * Unlike the other invoke overloads, getMethod finds only public methods but also searches
	 * superclasses and interfaces.
	 */
	public static Object invokeMethod(Object obj, String name, Class<?>[] parameters, Object[] arguments)
			throws Exception
	{
		Class<?> cls = obj.getClass();
		Method m = cls.getMethod(name, parameters);
		m.setAccessible(true);
		return m.invoke(obj, arguments);
	}
}
