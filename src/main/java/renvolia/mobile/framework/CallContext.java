package renvolia.mobile.framework;

/**
 * Context handed to an ICallBack. Every caller passes null; the type only marks the parameter.
 */
public class CallContext
{
}
