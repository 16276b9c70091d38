package com.velteza.remotehmifree;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Management of the server information
 */
public class ServerInfoManager
{
	/**
	 * Server information container
	 */
	private ArrayList servers;
	
	/**
	 * Instance of myself
	 */
	private static ServerInfoManager instance = new ServerInfoManager();
		
	/**
	 * Construction
	 */
	protected ServerInfoManager()
	{
		// The list holds ServerInfo objects. Every addition through addServer is validated and
		// limited to 100 entries.
		this.servers = new ArrayList();
	}
	
	/**
	 * Obtains instance of myself
	 * @return 
	 */
	public static ServerInfoManager getInstance()
	{
		return instance;
	}
		
	/**
	 * Replace server information at the specified position
	 * @param index Position of the target server information (Validity check is not made)
	 * @param info Server information to be replaced (Only check validity)
	 * @return Processing result
	 */
	public ResultCode replaceAt(int index, ServerInfo info)
	{
		ResultCode rc = validateServerInfo(info, index);
		if (ResultCode.STATUS_OK == rc)
		{
			// When the index is out of range nothing is replaced, but the result is still
			// STATUS_OK.
			if (index < 0 || index >= getCount())
			{
				return rc;
			}
			servers.set(index, info);
		}	
		
		return rc;
	}
	
	/**
	 * Check the validity of the server information
	 * @param info Server information (Only check validity)
	 * @return Processing result
	 */
	public ResultCode checkServerInfo(ServerInfo info)
	{
		return validateServerInfo(info, -1);
	}
	
	/**
	 * Check the validity of the server information
	 * @param info Server information (Only check validity)
	 * @return Processing result
	 */
	public ResultCode validateServerInfo(ServerInfo info, int pos)
	{		
		// Invalid server information
		if (null == info)
		{
			return ResultCode.INVALID_SERVER_INFO;
		}
		
		// Check the validity
		ResultCode rc = info.validate();
		if (ResultCode.STATUS_OK != rc)
		{
			return rc;
		}
			
		// Server registered at the same
		for (int i = 0; i < servers.size(); i++)
		{
			if (pos == i)
				continue;
			
			ServerInfo temp = (ServerInfo) servers.get(i);
			if (temp.isSameServer(info))
			{
				return ResultCode.ALREADY_REGIST_SAME_SERVER_INFO;
			}
		}	
		
		return rc;
	}
	
	/**
	 * Edit server information at the specified position
	 * @param info Server information (Only check validity)
	 * @return Processing result
	 */
	public ResultCode editServerInfo(ServerInfo info, ServerInfo editInfo)
	{
		ResultCode rc = ResultCode.FAIL_EDIT_SERVER_INFO;
		
		// ServerInfo does not override equals, so this finds the entry by identity, not by
		// content. FAIL_EDIT_SERVER_INFO is returned when the entry is not in the list.
		int editIndex = servers.indexOf(info);
		if (-1 != editIndex)
		{
			rc = replaceAt(editIndex, editInfo);
			if (ResultCode.STATUS_OK != rc)
			{
				return rc;
			}
		}
		return rc;
	}
	
	/**
	 * Get server information at the specified position
	 * @param index Position of the target server
	 * @return Server information, null
	 */
	public ServerInfo getServer(int index)
	{
		if (index < 0 || getCount() <= index)
		{
			return null;
		}
		return (ServerInfo) servers.get(index);
	}
	
	/**
	 * Create server information
	 * @return Server information
	*/
	public ServerInfo createServerInfo(ServerInfoPacket packet)
	{
		return new ServerInfo(packet);
	}
	
	/**
	 * Add Server information
	 * @param infos Server information
	*/
	public void addServerInfos(ArrayList infos)
	{
		// Limited number of server information
		for(Object o : infos)
		{
			// Stops at the first entry that exceeds capacity. Entries rejected for other reasons
			// are skipped and the loop continues.
			ResultCode rc = addServer((ServerInfo) o);
			if (ResultCode.OVER_SERVER_INFO_MAX_COUNT == rc)
			{
				break;
			}
		}
	}
		
	/**
	 * Save  the server information list to the shared preferences
	 * @param context Context
	 * @return result {true:OK, false:NG)
	 */
	public boolean save(Context context) 
	{
		boolean result = false;		
		SharedPreferences prefs = context.
				getSharedPreferences( "ServerInformationList", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		if ( editor != null )
		{
			// Clearing first removes keys left over from a previously longer list. "Size" alone
			// decides how many entries load reads back.
			editor.clear();
			
			int size = getCount();
			editor.putInt("Size", size);
			for ( int i = 0; i < size; i++ ) {
				ServerInfo info = getServer(i);
				editor.putString("Name"+i, info.getName());
				editor.putString("Comment" + i, info.getComment());		
				editor.putString("Image" + i, info.getImagePath());
				editor.putString("IpAddress" + i, info.getIpAddress());
				editor.putInt("Port" + i, info.getPort());
				editor.putString("Screen" + i, info.getScreen());
				editor.putBoolean("Sync" + i, info.isSync());
				
				editor.putBoolean("HoldPass" + i, info.isHoldPassword());
				if (info.isHoldPassword())
				{				
					// The password string is stored only when it is held. load passes a stored
					// non-empty string back through decryptPassword.
					editor.putString("Password" + i,info.getStoredPassword());
				}
				else
				{
					editor.putString("Password" + i, "");
				}
			}
			result = editor.commit();			
		}
		return result;
	}
	
	/**
	 * Acquire a number of server information
	 * @return Number of server information (0:Not registered)
	 */
	public int getCount()
	{
		return servers.size();
	}
	
	/**
	 * Delete server information at the specified position
	 * @param index Position of the deletion target server
	 * @return Processing result
	 */
	public ResultCode removeServer(int index)
	{	
		if (index >= 0 && index < servers.size())
		{
			if (null != servers.remove(index))
			{
				return ResultCode.STATUS_OK;
			}
		}
		return ResultCode.FAIL_REMOVE_SERVER_INFO;
	}
	
	/**
	 * Add Server information
	 * @param info Server information (Validity check will be made)
	 * @return Processing result
	*/
	public ResultCode addServer(ServerInfo info)
	{	
		// Check the remaining capacity
		int stock = getRemainingCapacity();
		if (0 >= stock)
		{
			return ResultCode.OVER_SERVER_INFO_MAX_COUNT;
		}
				
		// Check the server information
		ResultCode rc = checkServerInfo(info);
		if (ResultCode.STATUS_OK != rc)
		{
			return rc;
		}
			
		// Add to the server information list
		if (!servers.add(info))
		{		
			return ResultCode.FAIL_ADD_SERVER_INFO; 
		}
		return rc;
	}
	
	/**
	 * Load the server information list from the shared preferences
	 * @param context Context
	 * @return result {true:OK, false:NG)
	 */
	public boolean load(Context context) 
	{
		// Always returns true. Entries that fail validation, are duplicates, or exceed capacity
		// are dropped silently by addServer.
		boolean result = true;
		SharedPreferences prefs = context.
				getSharedPreferences( "ServerInformationList", Context.MODE_PRIVATE );
		if ( prefs != null )
		{
			clear();
			
			int size = prefs.getInt("Size", 0);			
			for ( int i = 0; i < size; i++ ) {
				
				ServerInfo info = newServerInfo();
				info.setName(prefs.getString("Name"+i, ""));
				info.setComment(prefs.getString("Comment" + i, ""));
				info.setImagePath(prefs.getString("Image" + i, ""));
				info.setIpAddress(prefs.getString("IpAddress" + i, ""));
				// When the key is missing, 0 is rejected by setPort and the default 10000 remains.
				info.setPort(prefs.getInt("Port" + i, 0));
				info.setScreen(prefs.getString("Screen" + i, ""));
				info.setSync(prefs.getBoolean("Sync" + i, true));
				info.setHoldPassword(prefs.getBoolean("HoldPass" + i, false));
				if (info.isHoldPassword())
				{
					String password =  prefs.getString("Password" + i, "");
					if (0 == password.length())
					{
						info.setPassword("");
					}
					else
					{
						info.setPassword(info.decryptPassword(password));	
					}						
				}
				else
				{
					info.setPassword("");
				}
				addServer(info);
			}
		}
		
		return result;
	}
	
	/**
	 * Acquire a remaining capacity
	 * @return Remaining capacity 
	*/
	public int getRemainingCapacity()
	{
		int remain = 0;
		// Capacity is 100. For example, 97 entries leave 3, and any count above 100 gives 0.
		if (100 >= getCount())
		{
			remain = 100 - getCount();		
		}
		return remain;
	}
	
	/**
	 * Import the server list
	 * @param context Context
	 * @return Ordinal of the import result
	 */
	public int importServerList(Context context)
	{
		ServerListTransfer transfer = new ServerListTransfer(context);
		// Returns the ordinal of the import result, so it depends on the declaration order of that
		// enum.
		return transfer.importServers().ordinal();
	}
	
	/**
	 * Export the server list
	 * @param context Context
	 * @return Ordinal of the export result
	 */
	public int exportServerList(Context context)
	{
		ServerListTransfer transfer = new ServerListTransfer(context);
		return transfer.exportServers().ordinal();
	}
	
	/**
	 * Get server information class
	 * @return Server information class
	 */
	public ArrayList getServers()
	{
		// This is the live list. Changes made through it bypass validation and the capacity limit.
		return servers;
	}
	
	/**
	 * Create server information class
	 * @return Server information class
	 */
	public ServerInfo newServerInfo()
	{
		return new ServerInfo();
	}
	
	/**
	 * Delete all server information
	 */
	public void clear()
	{
		servers.clear();
	}
}
