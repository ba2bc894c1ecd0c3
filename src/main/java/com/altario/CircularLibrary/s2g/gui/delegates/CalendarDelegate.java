package com.altario.CircularLibrary.s2g.gui.delegates;

/**
 * Delegate to handle touches on calendar cells
 * 
 */
public interface CalendarDelegate {
	
	/**
	 * Handles touches on calendar cells
	 * @param id Identifier of the calendar cell that was touched
	 */
	public void calendarCellClicked(int id);
}
