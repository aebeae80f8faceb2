package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * The device calendar (implemented by ADDEventManager).
 */
public interface IDevEventManager
{
	void syncCalendar(DAOInstanceData eventData);
}
