/*
 * Computes the challenge response for authentication. The server nonce is stored from received
 * bytes. computeDigest makes a fresh 8-character client nonce and hashes the password with both
 * nonces through three MD5 rounds. Callers read the 16-byte result and the client nonce bytes, and
 * computeDigest must run before getClientNonceBytes for the two to match.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

class DigestAuth {
    final CommunicationManager manager;
    private String serverNonce;
    private String clientNonce;
    /**
     * Both nonces are limited to this many characters.
     */
    private final int nonceLength = 8;
    private String password;
    private int status;
    private byte[] digest;

    DigestAuth(CommunicationManager manager) {
        this.manager = manager;

        serverNonce = "";
        clientNonce = "";
        this.password = "";
        this.status = 0;
        this.digest = null;
    }

    public int getStatus() {
        return this.status;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setServerNonce(byte[] buf) {
        String tmp = "";
        try {
            tmp = new String(buf,"US-ASCII");
        } catch (UnsupportedEncodingException e) {
        } 
        // Keeps at most the first 8 characters: a 12-byte buffer yields its first 8, a 5-byte
        // buffer all 5. If decoding failed, the nonce is empty.
        if (tmp.length() > nonceLength) {
            this.serverNonce = tmp.substring(0, nonceLength);
        } else {
            this.serverNonce = tmp;
        }
        Log.d("Authentication","ServerString:" + this.serverNonce);
    }

    public String getPassword() {
        return this.password;
    }

    //byte配列を16進文字列に変換
    public String toHex(byte[] bytes) {
        String result = new String("");
        for (int i = 0 ; i < bytes.length; i++) {
            // The mask keeps only the high nibble even for negative bytes: 0xAB is -85, -85 >> 4
            // is -6, and -6 & 0x0f is 10, giving 'a'.
            result += "0123456789abcdef".charAt(bytes[i] >> 4 & 0x0f);
            result += "0123456789abcdef".charAt(bytes[i] & 0x0f);
        }
        return result;
    }

    //ここで認証に必要な計算を行う。
    public byte[] computeDigest() {
        SecureRandom random = new SecureRandom();			
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&()=-~_@<>";			
        String client = ""; 			
        // Each call draws a new nonce from SecureRandom and replaces the previous one.
        for (int i = 0; i < nonceLength; i++) {			
            client += chars.charAt(random.nextInt(chars.length()));			
        }			
        clientNonce = client;

        Log.d("Authentication","ClientString:" + clientNonce);

        String a1 = ":RemoteHMI:" + this.password;
        MessageDigest md;
        try {
            // digest() resets the MessageDigest, so the same instance is reused for all three
            // hashes.
            md = MessageDigest.getInstance("MD5");
            String ha1 = toHex(md.digest(a1.getBytes("US-ASCII")));

            String a2 = "POST:http://DDServer";
            String ha2 = toHex(md.digest(a2.getBytes("US-ASCII")));				
            Log.d("Authentication","MD5(A2):" + ha2);				

            // The response input joins the two hex hashes, both nonces and fixed fields with
            // colons; the final hash is kept as raw bytes, not hex.
            String responseInput = ha1 + ":" + this.serverNonce + ":12345678:" + clientNonce + ":RHPDigest:" + ha2;
            byte response[] =md.digest(responseInput.getBytes("US-ASCII"));
            Log.d("Authentication","send:" + toHex(response));

            // Copies the 16 MD5 bytes. If an exception occurred earlier, digest keeps its previous
            // value, which is null before the first success.
            this.digest = Arrays.copyOf(response, 16);      
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException enc) {
            enc.printStackTrace();
        }
        return this.digest;
    }

    public byte[] getClientNonceBytes() {
        byte[] tmp = null;
        try {
            tmp = this.clientNonce.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tmp;
    }
}
