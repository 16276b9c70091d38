/*
 * Holds one server entry (name, comment, image path, IPv4 and IPv6 address, port, screen, password
 * settings and key bytes) and checks each field. Most setters run the matching validate method
 * first, store the value only on STATUS_OK, and return the code for the caller to report. validate
 * re-checks name, comment, IPv4 bytes and port, and returns the first failure. An entry starts
 * from the no-argument defaults and can be filled from a discovery packet through loadFromSource;
 * copy rebuilds an entry through the same setters.
 */
package com.velteza.remotehmifree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velteza.remotehmifree.support.LicenseGuard;

import java.io.File;
import java.net.InetAddress;
import java.util.regex.Pattern;

public class ServerInfo {

	private String name;
	private String comment;
	private String imagePath;
	private InetAddress ipAddress;
	private InetAddress ipv6Address;
	private int port;
	/**
	 * The no-argument constructor leaves this null, unlike the other strings, until setScreen
	 * runs.
	 */
	private String screen;
	
	private boolean holdPassword;
	private String password;
	private boolean sync;
	private byte[] keyBytes;
	
	/**
	 * Port 10000 lies inside the 5001 to 49140 range, so a fresh entry fails validate only because
	 * its name is empty.
	 */
	protected ServerInfo()
	{
		name = "";
		comment = "";
		imagePath = "";		
		ipAddress = null;
		ipv6Address = null;
		port = 10000;	
		holdPassword = false;
		password = "";	
		sync = true;
		keyBytes = null;
	}
	
	protected ServerInfo(ServerInfoPacket source)
	{
		this();
		this.loadFromSource(source);
	}
	
	/**
	 * The first failing check decides the result, so a 32-character name reports
	 * TOO_LONG_SERVER_NAME even if the port is also bad. Screen, password, image path and key are
	 * not checked here.
	 */
	public ResultCode validate()
	{
		ResultCode rc = validateName(this.getName());
		if (ResultCode.STATUS_OK != rc)
			return rc;
		rc = validateComment(this.getComment());
		if (ResultCode.STATUS_OK != rc)
			return rc;
		// An unset address reads as four zero bytes, which passes this length check.
		rc = validateIpBytes(this.getIpAddressBytes());
		if (ResultCode.STATUS_OK != rc)
			return rc;
		rc = validatePort(this.getPort());
		if (ResultCode.STATUS_OK != rc)
			return rc;
		return ResultCode.STATUS_OK;
	}

	public ResultCode setPort(int port)
	{
		ResultCode rc = validatePort(port);
		if (ResultCode.STATUS_OK == rc)
		{
			this.port = port;
		}
		return rc;
	}
	
	public ResultCode setName(String name)
	{
		ResultCode rc = validateName(name);
		if (ResultCode.STATUS_OK == rc)
		{
			this.name = name;
		}
		return rc;
	}
	
	/**
	 * Only a four-byte array passes. If it still cannot become an address, ipAddress is set to
	 * null and INVALID_SERVER_IP is returned.
	 */
	public ResultCode setIpAddressBytes(byte[] bytes)
	{
		ResultCode rc = validateIpBytes(bytes);
		if (ResultCode.STATUS_OK == rc)
		{
			ipAddress = toInetAddress(bytes);
			if (null == ipAddress)
			{
				return ResultCode.INVALID_SERVER_IP;
			}
		}
		return rc;
	}
	
	/**
	 * Each setter's result is ignored. A field the source supplies invalidly keeps its current
	 * value; for example, a port of 80 leaves the port at 10000.
	 */
	protected void loadFromSource(ServerInfoPacket source)
	{
		if (null != source)
		{
			setComment(LicenseGuard.getInstance().toHexString(source.getMacAddress()));
			setIpAddressBytes(source.getIpv4Bytes());	
			setIpv6Bytes(source.getIpv6Bytes());
			setPort(source.getPort());	
			setName(source.getName());
			setScreen(source.getDescription());
		}
	}
	
	public void setHoldPassword(boolean enable)
	{
		holdPassword = enable;
	}
	
	/**
	 * The same server means equal IPv4 bytes and an equal name, compared case-sensitively. Port
	 * and comment are ignored, so one name at one address on two ports counts as a duplicate.
	 * server must not be null.
	 */
	public boolean isSameServer(ServerInfo server)
	{
		if (LicenseGuard.getInstance().bytesEqual(getIpAddressBytes(), server.getIpAddressBytes())
			&& 0 == getName().compareTo(server.getName()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Bounds are inclusive: 5001 and 49140 pass, while 5000 and 49141 do not.
	 */
	public ResultCode validatePort(int port)
	{
		if (port < 5001 || 49140 < port)
		{
			return ResultCode.OUT_OF_RANGE_SERVER_PORT;
		}
		else
		{
			return ResultCode.STATUS_OK;
		}
	}
	
	public ResultCode validateName(String name)
	{
		if (0 == name.length())
		{
			return ResultCode.NO_SET_SERVER_NAME;
		}
		else
		{
			if (31 < name.length())
			{
				return ResultCode.TOO_LONG_SERVER_NAME;
			}
			else
			{
				// Accepts letters, digits and the printable ASCII punctuation ranges ! to /, : to
				// @, [ to ` and { to ~. A space or a non-ASCII character fails, so "PLC 1" gives
				// INVALID_LETTER_SERVER_NAME.
				String pattern = "^[a-zA-Z0-9!-/:-@\\[-\\`\\{-\\~]+$";
				if (Pattern.matches(pattern, name))
				{
					return ResultCode.STATUS_OK;
				}
				else
				{
					return ResultCode.INVALID_LETTER_SERVER_NAME;
				}
			}
		}
	}
		
	/**
	 * There is no length check here. getByAddress takes only 4 or 16 bytes, so null, empty or any
	 * other length sets ipv6Address to null and returns INVALID_SERVER_IP.
	 */
	public ResultCode setIpv6Bytes(byte[] bytes)
	{
		ipv6Address = toInetAddress(bytes);
		if (null == ipv6Address)
		{
			return ResultCode.INVALID_SERVER_IP;
		}		
		return ResultCode.STATUS_OK;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setSync(boolean enable)
	{
		sync = enable;
	}
	
	public ResultCode setScreen(String screen)
	{		
		ResultCode rc = validateScreen(screen);
		if (ResultCode.STATUS_OK == rc)
		{
			this.screen = screen;
		}
		return rc;
	}
	
	public String getScreen()
	{
		return screen;
	}
	
	protected InetAddress toInetAddress(byte[] bytes)
	{
		InetAddress address = null;
		if (null != bytes && 0 != bytes.length)
		{
			try
			{
				address = InetAddress.getByAddress(bytes);
			}
			catch (Exception e){}
		}	
		return address;
	}
	
	public Object clone()
	{
		return copy();
	}
	
	public ResultCode validateScreen(String screen)
	{
		return ResultCode.STATUS_OK;
	}
	
	public ResultCode validateIpBytes(byte[] bytes)
	{
		if (null == bytes)
		{
			return ResultCode.INVALID_SERVER_IP;
		}
		else
		{
			if (4 != bytes.length)
			{
				return ResultCode.INVALID_SERVER_IP;
			}
			else
			{
				return ResultCode.STATUS_OK;
			}
		}
	}
	
	public String getComment()
	{				
		return comment;
	}	

	public ResultCode setComment(String comment)
	{
		ResultCode rc = validateComment(comment);
		if (ResultCode.STATUS_OK == rc)
		{
			this.comment = comment;
		}
		return rc;
	}

	public ResultCode setKeyBytes(byte[] keyBytes)
	{
		ResultCode rc = validateKey(keyBytes);
		if (ResultCode.STATUS_OK == rc)
		{
			this.keyBytes = keyBytes;
		}
		return rc;
	}
	
	public String getImagePath()
	{
		return imagePath;
	}
	
	/**
	 * Returns null when the path is not a readable file, when the file exceeds 500000 bytes, or
	 * when decoding fails or runs out of memory. An empty path gives null because it names no
	 * file.
	 */
	public Bitmap loadThumbnail()
	{
		Bitmap thumbnail = null;
		String filePath = getImagePath();
		if (null != filePath)
		{
			File file = new File(filePath);
			if (file.isFile() && file.canRead())
			{
				if (500000 >= file.length())
				{
					try
					{
						thumbnail = BitmapFactory.decodeFile(filePath);
					}
					catch(OutOfMemoryError e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		return thumbnail;
	}
	
	public ResultCode validateComment(String comment)
	{	
		if (100 < comment.length())
		{
			return ResultCode.TOO_LONG_SERVER_COMMENT;
		}
		else
		{
			return ResultCode.STATUS_OK;
		}
	}
	
	public ResultCode validateKey(byte[] keyBytes)
	{
		return ResultCode.STATUS_OK;
	}
	
	public ResultCode setImagePath(String imagePath)
	{
		ResultCode rc = validateImagePath(imagePath);
		if (ResultCode.STATUS_OK == rc)
		{
			this.imagePath = imagePath;
		}
		return rc;
	}
	
	public byte[] getIpAddressBytes()
	{
		if (null != ipAddress)
		{
			return ipAddress.getAddress();
		}
		else
		{
			return new byte[4];
		}
	}	

	public ResultCode validateImagePath(String imagePath)
	{		
		return ResultCode.STATUS_OK;
	}

	public String getIpAddress()
	{
		if (null != ipAddress)
		{
			return ipAddress.getHostAddress();
		}
		else
		{
			return "0.0.0.0";
		}	
	}
	
	public ResultCode setIpAddress(String address)
	{
		ResultCode rc = validateIpString(address);
		if (ResultCode.STATUS_OK == rc)
		{
			ipAddress = resolveHost(address); 
			if (null == ipAddress)
			{
				rc = ResultCode.INVALID_SERVER_IP;
			}
		}
		return rc;
	}

	/**
	 * An unset address yields eight zero bytes, which setIpv6Bytes turns back into null, so copy
	 * keeps the entry without an IPv6 address.
	 */
	public byte[] getIpv6Bytes()
	{	
		byte[] emptyBytes = new byte[8];
		if (null != ipv6Address)
		{
			return ipv6Address.getAddress();
		}
		return emptyBytes;
	}
	
	public int getPort()
	{
		return port;
	}
	
	/**
	 * address must not be null. An empty string, or any exception from getByName, gives null.
	 */
	protected InetAddress resolveHost(String address)
	{
		InetAddress ip = null;

		if (0 != address.length())
		{
			try
			{
				ip = InetAddress.getByName(address);
			}
			catch(Exception e)
			{
			}
		}		
		return ip;
	}
	
	public ResultCode validateIpString(String address)
	{
		String[] strIp = address.split("\\.");	
		if (4 == strIp.length)
		{
			byte[] byteIp = new byte[strIp.length];
			for (int i = 0; i < byteIp.length; i++)
			{
				try
				{
					int temp = Integer.parseInt(strIp[i]);
					if (0 > temp || 255 < temp)
					{
						return ResultCode.INVALID_SERVER_IP;
					}
					else
					{
						byteIp[i] = (byte)(temp);
					}
				}
				catch(Exception e)
				{
					return ResultCode.INVALID_SERVER_IP;
				}
			}
			return ResultCode.STATUS_OK;
		}
		else
		{
			return ResultCode.INVALID_SERVER_IP;
		}
	}
	
	public boolean isHoldPassword()
	{
		return holdPassword;
	}
	
	public ResultCode setPassword(String password)
	{
		ResultCode rc = validatePassword(password);
		if (ResultCode.STATUS_OK == rc)
		{
			this.password = password;
		}
		return rc;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public ResultCode validatePassword(String password)
	{
		return ResultCode.STATUS_OK;
	}
	
	/**
	 * This method and decryptPassword pass the same key string to LicenseGuard. save stores this
	 * result, and load passes it to decryptPassword.
	 */
	public String getStoredPassword()
	{
		return LicenseGuard.getInstance().encryptToHex(getPassword(), "PASSWORD_KEY_PLACEHOLDER");
	}
	
	public String decryptPassword(String storedPassword)
	{
		return LicenseGuard.getInstance().decryptHex(storedPassword, "PASSWORD_KEY_PLACEHOLDER");
	}
	
	public boolean isSync()
	{
		return sync;
	}
	
	public byte[] getKeyBytes()
	{
		return keyBytes;
	}
	
	/**
	 * keyBytes is handed on as the same array reference, so the copy and the original share it.
	 */
	public ServerInfo copy()
	{
		ServerInfo info = new ServerInfo();
		info.setComment(getComment());
		info.setKeyBytes(getKeyBytes());
		info.setImagePath(getImagePath());
		info.setIpAddressBytes(getIpAddressBytes());
		info.setIpv6Bytes(getIpv6Bytes());	
		info.setName(getName());
		info.setHoldPassword(isHoldPassword());
		info.setPassword(getPassword());
		info.setPort(getPort());
		info.setSync(isSync());
		info.setScreen(getScreen());
		return info;
	}
}
