package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.RenvoliaException;

import java.lang.reflect.Array;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Builds objects from JSON by type name. A type name is the simple name of a class of this package
 * (a DAO with a public no-argument constructor, filled through IWebResponseParam.fromJSON),
 * "Integer", "String", or "Object" for the value as parsed (org.json.me objects, strings, numbers).
 * org.json.me's optArray and optVector create their elements here.
 */
public class JSONSerializer {
  /**
   * Type names are resolved only in this package. "DAOADTVote" becomes PACKAGE + "DAOADTVote".
   */
  private static final String PACKAGE = "renvolia.mobile.framework.serialization.";
  
  /**
   * A server reply {"Ret":int,"Msg":str,"Obj":...} becomes a DAOOpResponse whose Obj is built as
   * typeName (null when "Obj" is null or missing). Text without a "Ret" key is a bare object of
   * typeName (as stored by StoreMgr.AdvtStore). Returns null when the text cannot be read.
   */
  public static Object constructObjectFromWebResponse(String json, String typeName) {
    try {
      JSONObject obj = new JSONObject(json);
      // Only the presence of "Ret" separates an envelope from a bare stored object.
      if (!obj.has("Ret"))
        return createObject(obj, typeName); 
      DAOOpResponse response = new DAOOpResponse();
      response.fromJSON(obj);
      // Obj is rebuilt in place from the raw JSON value into the call's type.
      response.Obj = createObject(response.Obj, typeName);
      return response;
    } catch (Exception e) {
      // Any failure is logged, and then the whole reply reads as null.
      RenvoliaException.InnerException(e);
      return null;
    } 
  }
  
  /**
   * The class a type name stands for.
   */
  public static Class getTypeClass(String typeName) throws JSONException {
    // A null type name means the value is kept as parsed.
    if (typeName == null || typeName.equals("Object"))
      return Object.class; 
    if (typeName.equals("Integer"))
      return Integer.class; 
    if (typeName.equals("String"))
      return String.class; 
    try {
      return Class.forName(PACKAGE + typeName);
    } catch (ClassNotFoundException e) {
      // A class outside this package or with a misspelled name ends here.
      throw new JSONException("Unknown type " + typeName);
    } 
  }
  
  /**
   * One JSON value as typeName; null for null or JSON null. An array value gives a typed array of
   * typeName elements.
   */
  public static Object createObject(Object value, String typeName) throws JSONException {
    // Checked before the type, so JSON null is null even for "Object".
    if (value == null || value == JSONObject.NULL)
      return null; 
    if (typeName == null || typeName.equals("Object"))
      return value; 
    // Checked before "Integer" and "String", so an array with type "Integer" gives an Integer[].
    if (value instanceof JSONArray)
      return createArray((JSONArray)value, typeName); 
    if (typeName.equals("Integer")) {
      if (value instanceof Number)
        return Integer.valueOf(((Number)value).intValue()); 
      try {
        // Text is trimmed first, so " 42 " gives 42.
        return Integer.valueOf(value.toString().trim());
      } catch (NumberFormatException e) {
        throw new JSONException("Not an integer: " + value);
      } 
    } 
    if (typeName.equals("String"))
      return value.toString(); 
    if (!(value instanceof JSONObject))
      throw new JSONException("Not an object for " + typeName + ": " + value); 
    Object instance;
    try {
      // The class needs a public no-argument constructor and must implement IWebResponseParam.
      // Otherwise the cast below throws ClassCastException.
      instance = getTypeClass(typeName).getConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new JSONException("Cannot create " + typeName + ": " + e);
    } 
    ((IWebResponseParam)instance).fromJSON((JSONObject)value);
    return instance;
  }
  
  /**
   * A typed array (DAOxxx[], Integer[], String[] or Object[]) of the array's elements.
   */
  public static Object createArray(JSONArray array, String typeName) throws JSONException {
    int length = array.length();
    // The element type comes from the type name, so the result can be cast to DAOxxx[].
    Object result = Array.newInstance(getTypeClass(typeName), length);
    for (int i = 0; i < length; i++)
      Array.set(result, i, createObject(array.opt(i), typeName)); 
    return result;
  }
  
  /**
   * A Vector of the array's elements, each built as typeName.
   */
  public static Vector createVector(JSONArray array, String typeName) throws JSONException {
    int length = array.length();
    // Elements that are JSON null are kept as null entries.
    Vector result = new Vector(length);
    for (int i = 0; i < length; i++)
      result.addElement(createObject(array.opt(i), typeName)); 
    return result;
  }
}
