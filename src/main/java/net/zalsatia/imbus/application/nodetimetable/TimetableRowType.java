package net.zalsatia.imbus.application.nodetimetable;

public enum TimetableRowType {
	/** Box for showing times. */
	ROW(0),
	
	/** Box used for displaying a text. */
	SEPARATOR(1),
	
	/** Box for showing SIP. */
	SIP(2),
	
	/** Box for showing advertisements. */
	AD(3);
	
	/**
	 * Used directly as the adapter view type. It must stay between 0 and the number of constants
	 * minus one.
	 */
	private int value;
    
    private TimetableRowType(int value) {
        this.value = value;
    }
    
    int value() {
        return this.value;
    }
}
