/*
 * Holds one grid header: a title, an item count, and a time category given both as a string and as
 * an int value. Only the item count can change after construction, through setItemCount.
 */
package com.daltevel.cutout;

public class NH_GridData_HeaderItem {

	private String title;
	private int itemCount;
	private String timeCategory;
	private int timeCategoryValue;
	
	public NH_GridData_HeaderItem(String title, int itemCount, String timeCategory, int timeCategoryValue){
		this.title = title;
		this.itemCount = itemCount;
		this.timeCategory = timeCategory;
		this.timeCategoryValue = timeCategoryValue;
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return itemCount;
	}
	
	public String getTimeCategory() {
		return timeCategory;
	}
	
	public int getTimeCategoryValue() {
		return timeCategoryValue;
	}
	
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
}
