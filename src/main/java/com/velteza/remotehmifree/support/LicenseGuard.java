/*
 * Helpers for the trial and password checks: Blowfish encryption with hex encoding, hex parsing,
 * array comparison, password strength rules and preference-backed timestamps. savePassword
 * encrypts with encryptBlowfish, turns the result into uppercase hex with toHexString and stores
 * it. decryptHex reverses that path through hexToBytes and decryptToString. isTrialExpired
 * compares a trial start time from the default shared preferences with the clock. Failures come
 * back as return values (empty string, null or false) rather than as exceptions.
 */
package com.velteza.remotehmifree.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.velteza.remotehmifree.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ライセンス関連のユーティリティクラス
 */
public class LicenseGuard
{
	//シングルトンインスタンス
	protected static LicenseGuard instance;
	static {
		// Created when the class loads, so getInstance needs no locking.
		instance = new LicenseGuard();
	}
	protected LicenseGuard(){
	}
	public static LicenseGuard getInstance(){
		return instance;
	}
	
	/**
	 * 現在日時を指定書式で文字列化します
	 * @param format 日時書式
	 * @return 日時文字列
	 */
	public static String formatNow(String format){
		java.util.Date now = new java.util.Date();
		// Builds a new SimpleDateFormat on each call, in the default locale and time zone, so
		// callers never share formatter state.
		return new SimpleDateFormat(format).format(now);
	}

	
	/**
	 * 試用期限切れ情報ダイアログを生成します
	 * @param context Context
	 * @return ダイアログビルダー
	 */
	public AlertDialog.Builder createTrialExpiredDialog(Context context)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		Resources res = context.getResources();
		b.setTitle(res.getString(R.string.dialog_title_trial));
		b.setMessage(res.getString(R.string.mes_trial_expired));
		// Not cancelable, so the user must go through whatever buttons the caller adds before
		// showing the dialog.
		b.setCancelable(false);
		return b;
	}
	
	
	/**
	 * 文字列を暗号化して16進数文字列にします
	 * @param message 平文 
	 * @param key 鍵文字列
	 * @return 暗号文 (失敗すれば空文字列)
	 */
	public String encryptToHex(String message, String key)
	{
		String hashcode = "";
		// A null result from encryptBlowfish means failure, and the empty string is returned.
		byte[] e = encryptBlowfish(message, key);	// 暗号文
		if( e != null ){
			hashcode = toHexString(e);
		}
		return hashcode;
	}

	/**
	 * バイト列を16進数文字列に変換します
	 * @param b バイト列
	 * @return 16進数文字列
	 */
	public String toHexString(byte[] b)
	{
		String t = "";
		int length = b.length;
		int temp;
		
		for (int index = 0; index < length; index++) {
			// Masking with 0xff keeps negative bytes positive: (byte)-1 becomes 255 and prints as
			// FF. Each byte always gives exactly two uppercase digits.
			temp = b[index] & 0xff;
			t = t + String.format("%02X", temp);
		}
		return t;
	}
	
	/**
	 * バイト列を復号化して文字列に戻します
	 * @param message  暗号文
	 * @param key      鍵文字列
	 * @return 平文 (失敗すれば空文字列)
	 */
	public String decryptToString(byte[] message, String key)
	{
		String ret = "";
		try {
			// key.getBytes uses the platform default charset, so the key bytes match those made in
			// encryptBlowfish only on the same charset. Any exception, for example from a wrong
			// key or damaged data, returns the empty string.
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			ret = new String(cipher.doFinal(message));
		} 
		catch (Exception e) {
		} 
		return ret;
	}
	
	/**
	 * ストリームを読み込みます
	 * @param stream 入力ストリーム
	 * @param encode 文字コード
	 * @return 読み込み文字列
	 */
	public StringBuilder readStream(InputStream stream, String encode)
	{
		StringBuilder builder = null;
		try {
			// An unsupported encoding throws before builder is created, so the result is null. A
			// read error later returns the lines read so far. Every line, the last included, ends
			// with a newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encode));
			builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append('\n');
			}
			reader.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return builder;
	}
	
	
	/**
	 * 入力されたパスワードを暗号化して保存し日付を更新します
	 * @param password パスワード文字列 (メモリ上にあるので注意すること)
	 * @param context ApplicationContext
	 * @return 正否
	 */
	public boolean savePassword(String password, Context context)
	{
		boolean ret = false;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			// If encryption fails, encryptToHex yields an empty string, and that is what gets
			// stored.
			String encrypted = encryptToHex(password, "ZXCVBNM");
			editor.putString("ApplicationPassword", encrypted);
			editor.putLong("PasswordLastUpdate", System.currentTimeMillis());
			// commit writes synchronously, but its boolean result is not checked. ret therefore
			// only means that no exception was thrown.
			editor.commit();
			ret = true;
		} 
		catch (Exception e) {
		}
		return ret;
	}
	
	
	/**
	 * 16進数文字列をバイト配列に展開します
	 * @param source 16進数文字列 (区切り文字はコロンが前提)
	 * @param buffer 展開先配列
	 * @return 正否
	 */
	public boolean parseHexBytes(String source, byte[] buffer)
	{
		boolean ret = false;
		if( buffer != null ){
			// Each colon-separated token is cut to its first two characters and parsed as hex, and
			// tokens beyond buffer.length are ignored. For example, "0a:FF3:12" into a 2-byte
			// buffer gives 0x0A and 0xFF and returns true. An unparsable or empty token returns
			// false, leaving the earlier bytes already written.
			String bytes[] = source.split(":");
			int i;
			for(i = 0; i < bytes.length; i++){
				if( i >= buffer.length )
					break;
				try {
					bytes[i] = (2 < bytes[i].length()) ? bytes[i].substring(0, 2) : bytes[i];
					buffer[i] = (byte)Integer.parseInt(bytes[i], 16);
				} 
				catch (Exception e) {
					return ret;
				}
			}
			ret = true;	// OK
		}
		return ret;
	}
	
	
	/**
	 * 2つのバイト配列の内容が一致するかを判定します
	 * @param source1 比較バイト配列1
	 * @param source2 比較バイト配列2
	 * @return 正否
	 */
	public boolean bytesEqual(byte[] source1, byte[] source2)
	{
		return MessageDigest.isEqual(source1, source2);
	}
	
	/**
	 * ショート整数のシーケンスの値が等しいかを判定します
	 * @param source1 ショート配列1
	 * @param source2 ショート配列2
	 * @return すべて一致なら true 
	 */
	public boolean shortArraysEqual(short[] source1, short[] source2)
	{
		boolean isEqual = false;
		int i;
		// Null arrays or arrays of different lengths are unequal. Two empty arrays are equal.
		if( (source1 != null) && (source2 != null) && (source1.length == source2.length) ){
			for(i = 0; i < source1.length; i++){
				if( source1[i] != source2[i] )
					return isEqual;
			}
			isEqual = true;	// OK
		}
		return isEqual;
	}
	
	/**
	 * 文字列の16進をバイト配列に変換します
	 * @param hex 文字列 (16進) 
	 * @return バイト配列 (失敗すれば null)
	 */
	public byte[] hexToBytes(String hex)
	{
		// Takes two hex digits per byte and drops an odd trailing digit, so "0A1" gives {0x0A}.
		// Any non-hex pair makes the whole result null.
		byte[] octets = new byte[hex.length() / 2];
		try {
			int offset;
			for (int i = 0; i < octets.length; i++) {
				offset = i * 2;
				octets[i] = (byte) Integer.parseInt(hex.substring(offset, offset + 2), 16);
			}
		} 
		catch (Exception e) {
			octets = null;
		}
		return octets;
	}

	
	/**
	 * パスワード間違いダイアログを生成します
	 * @param context Context
	 * @return ダイアログビルダー
	 */
	public AlertDialog.Builder createWrongPasswordDialog(Context context)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		Resources res = context.getResources();
		b.setTitle(res.getString(R.string.dialog_title_error));
		b.setMessage(res.getString(R.string.mes_wrong_password));
		b.setCancelable(false);
		return b;
	}
	
	
	/**
	 * 16進数文字列を復号化して文字列に戻します
	 * @param hashcode 16進数文字列
	 * @param key      鍵文字列
	 * @return 平文 (失敗すれば空文字列)
	 */
	public String decryptHex(String hashcode, String key)
	{
		String ret = "";
		// Invalid hex gives null here, which is reported as the empty string.
		byte[] byte_array = hexToBytes(hashcode);
		if( byte_array != null )
			ret = decryptToString(byte_array, key);
		return ret;
	}
	
	/**
	 * パスワードが指定できる強度のレベルにあるかを判定します
	 * @param password パスワード文字列 (メモリ上にあるので注意すること)
	 * @return 正否
	 */
	public boolean isStrongPassword(String password)
	{
		// elem requires every character to be a letter, a digit or a symbol from the ASCII ranges
		// !-/, :-@, [-` and {-~, so a space or a non-ASCII letter fails. The other four patterns
		// each need at least one match. "Abcdef1!" passes, "abcdef1!" fails for lack of an
		// uppercase letter, and "Ab1!" fails on length.
		Pattern elem = Pattern.compile("^[a-zA-Z0-9!-/:-@\\[-\\`\\{-\\~]+$");
		Pattern lower = Pattern.compile("[a-z]");
		Pattern upper = Pattern.compile("[A-Z]");
		Pattern digit = Pattern.compile("[0-9]");
		Pattern symbol = Pattern.compile("[!-/:-@\\[-\\`\\{-\\~]");
		Matcher axis    = elem.matcher(password);
		Matcher abcLow  = lower.matcher(password);
		Matcher abcHigh = upper.matcher(password);
		Matcher figure  = digit.matcher(password);
		Matcher mark    = symbol.matcher(password);
		return password.length() >= 8 && 
			   axis.find() && abcLow.find() && abcHigh.find() && figure.find() && mark.find();
	}
	
	/**
	 * バイト配列の各ビットを反転させます
	 * @param source バイト列
	 * @return 配列
	 */
	public byte[] invertBytes(byte[] source)
	{
		// ~ flips every bit, so 0x0F becomes 0xF0. The result is a new array, and source is left
		// unchanged.
		byte[] bytes = new byte[source.length];
		try {
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) ~source[i];;
			}
		}
		catch (Exception e) {
			bytes = null;
		}
		return bytes;
	}
	
	
	/**
	 * ライセンス期限切れかを返します
	 * @param context ApplicationContext (試用版コード有効時に必要)
	 * @return 期限切れなら true
	 */
	public boolean isTrialExpired(Context context)
	{
		boolean ret = false;
		
		//試用版でない場合は何もしない
		if( context.getResources().getInteger(R.integer.trial_version) == 0 )
			return ret;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing TrialStatTime reads as 0, which is treated as not expired.
		long lastUpdated = prefs.getLong("TrialStatTime", 0);//試用開始時刻を取得
		long currentTime = System.currentTimeMillis();	//現在時刻
		
		if (lastUpdated != 0) {//試用開始時刻が保存済み
			//試用期限ポリシー : 試用開始より 30日
			//現在時刻が試用開始時刻より前の場合も期限切れとする
			if ( (currentTime - lastUpdated > 2592000000L) || (currentTime - lastUpdated < 0)) {
				// The limit is 30 × 24 × 3600 × 1000 = 2592000000 ms. A start exactly 31 days ago
				// gives 2678400000, which is larger, so the trial is expired. A start time in the
				// future gives a negative difference and also counts as expired.
				ret = true;
			}
		}
		return ret;
	}
	
	
	/**
	 * 暗号化を行います
	 * @param message  平文
	 * @param key      鍵文字列
	 * @return 暗号文 (失敗すれば null)
	 */
	public byte[] encryptBlowfish(String message, String key)
	{
		byte[] byte_array = null;
		try {
			// The cipher uses the provider's default Blowfish mode and padding. message.getBytes
			// uses the default charset, matching the new String built in decryptToString.
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte_array = cipher.doFinal(message.getBytes());
		} 
		catch (Exception e) {
		}
		return byte_array;
	}
	
	
	/**
	 * パスワード更新日時を現在時刻に更新します
	 * @param context ApplicationContext
	 * @return 正否
	 */
	public boolean updatePasswordTimestamp(Context context)
	{
		boolean ret = false;
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			// Refreshes only PasswordLastUpdate and leaves the stored password as it is.
			editor.putLong("PasswordLastUpdate", System.currentTimeMillis());
			editor.commit();
			ret = true;
		} 
		catch (Exception e) {
		}
		return ret;
	}
}
