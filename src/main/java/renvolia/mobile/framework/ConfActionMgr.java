package renvolia.mobile.framework;

/**
 * The conference's action settings manager of a store group. StoreMgr.getConfActionMgr and
 * Application.getTheCA hand it out, and nothing asks it for anything yet.
 */
public class ConfActionMgr
{
}
