package com.velteza.remotehmifree;

/**
 * Data element for list contents of Server Infomation
 */
public class ServerInfoListItem 
{
	/**
	 * One row of the list: either a group header using title, or an item using name and address.
	 * The unused fields are empty strings.
	 */
	final ServerInfoActivity activity;
	
	/**
	 * Is this item represented group heading?
	 */
	protected boolean isHeader;
	
	/**
	 * Title (for group heading)
	 */
	protected String title;
	
	/**
	 * Name (for regular item)
	 */
	protected String name;
	
	/**
	 * Address (for regular item)
	 */
	protected String address;
		
	/**
	 * Construction to be used in the group header item
	 * @param title Title
	 */
	public ServerInfoListItem(ServerInfoActivity activity, String title)
	{
		this.activity = activity;
		this.isHeader = true;
		this.title = title;
		this.name = "";
		this.address = "";
	}
	
	/**
	 * Construction to be used in the item element 
	 * @param name Name
	 * @param address Address 
	*/
	public ServerInfoListItem(ServerInfoActivity activity, String name, String address)
	{
		this.activity = activity;
		this.isHeader = false;
		this.title = "";
		this.name = name;
		this.address = address;
	}	
	
	/**
	 * Set Address
	 * @param address New Address
	 */
	public void setAddress(String address)
	{
		this.address = address;
	}
	
	/**
	 * Is this item represented group heading?
	 */
	public boolean isHeader()
	{
		return isHeader;
	}
	
	/**
	 * Get title
	 */
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * Get Name
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Get Address
	 */
	public String getAddress()
	{
		return address;
	}
}
