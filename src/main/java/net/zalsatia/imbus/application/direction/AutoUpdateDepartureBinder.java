/*
 * Binder given to clients bound to the departure update service. Every shown method forwards to
 * the wrapped runnable, which lets a bound client swap the adapters to refresh, choose the day
 * category, or wake the loop early.
 */
package net.zalsatia.imbus.application.direction;

import android.os.Binder;

import java.util.Map;

public class AutoUpdateDepartureBinder extends Binder {

    private AutoUpdateDepartureRunnable autoUpdateDepartureRunnable;

    private Map<String, NodeTimetableItemAdapter> adapterMap;

    public AutoUpdateDepartureBinder(AutoUpdateDepartureRunnable runnable) {
        if(runnable == null) {
            throw new NullPointerException("Argument 'runnable' must be non-null.");
        }

        this.autoUpdateDepartureRunnable = runnable;
    }

    public Map<String, NodeTimetableItemAdapter> getAdapterMap() {
        return autoUpdateDepartureRunnable.getAdapterMap();
    }

    public void setAdapterMap(Map<String, NodeTimetableItemAdapter> value) {
        autoUpdateDepartureRunnable.setAdapterMap(value);
    }
    
    public void setSelectedDayCategoryId(String selectedDayCategoryId) {
        autoUpdateDepartureRunnable.setSelectedDayCategoryId(selectedDayCategoryId);
    }

    public String getSelectedDayCategoryId() {
        return autoUpdateDepartureRunnable.getSelectedDayCategoryId();
    }
    
    /**
     * Only raises a flag. The loop checks that flag after each 500 ms sleep slice and then starts
     * its next pass.
     */
    public void forceUpdate() {
        autoUpdateDepartureRunnable.forceUpdate();
    }
}
