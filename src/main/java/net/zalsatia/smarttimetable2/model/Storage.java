/*
 * Declares the entry point to stored data: open and close it, and get one storage object per
 * entity type plus the node route-direction view.
 */
package net.zalsatia.smarttimetable2.model;

/**
 * Base abstraction for entity storage.
 *
 */
public interface Storage {

	void open() throws StorageException;
	
	void close() throws StorageException;

	AttributeStorage getAttributes();
	
	DayCategoryStorage getDayCategories();
	
	DayCategoryPeriodStorage getDayCategoryPeriods();
	
	NodeTimetableStorage getNodeTimetables();
	
	RouteDirectionStorage getRouteDirections();
	
	RouteStorage getRoutes();
	
	NodeLabelStorage getNodeLabels();
	
	NodeStorage getNodes();
	
	NodeRouteDirectionView getNodeRouteDirectionView();
}
